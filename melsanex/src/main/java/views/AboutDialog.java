/*
 * Builds a dialog through BaseDialog showing the product name in bold, the VersionInfo version,
 * and a line with the Java and JavaFX versions and the operating system, with a single OK button.
 */
package views;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.VersionInfo;

import brand.BrandConfig;
import controls.BaseDialog;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * Shows the product's name, its version and what it runs on: the Java and JavaFX versions and the
 * operating system.
 */
public class AboutDialog extends BaseDialog {
  public AboutDialog() {
    super(true);
    String product = BrandConfig.getProductName();
    // An empty product name from BrandConfig falls back to MelsaNex for both the title and the
    // name label.
    if (CommonUtil.isEmpty(product)) product = "MelsaNex";
    setTitle(getString("TITLE_ABOUT", product));
    Label name = new Label(product);
    name.setFont(Font.font(null, FontWeight.BOLD, 18));
    Label version = new Label(getString("LBL_ABOUT_VERSION", VersionInfo.getVersion()));
    // The JavaFX version comes from javafx.runtime.version, else javafx.version, else an empty
    // string; the OS is its name and version joined by a space.
    Label build = new Label(getString("LBL_ABOUT_BUILD", System.getProperty("java.version"),
        System.getProperty("javafx.runtime.version", System.getProperty("javafx.version", "")),
        System.getProperty("os.name") + " " + System.getProperty("os.version")));
    VBox box = new VBox(8, name, version, build);
    box.setPadding(new Insets(16, 24, 8, 24));
    setContent(box);
    setButtons(createOkButton());
  }
}
