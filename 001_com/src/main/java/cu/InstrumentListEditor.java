package cu;

public class InstrumentListEditor extends javafx.scene.layout.BorderPane {
}
