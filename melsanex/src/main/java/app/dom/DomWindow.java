/*
 * A window that hosts one DOMPanel whose instrument is bound both ways to the window's
 * instrumentProperty. Instrument changes retitle the window and notify the chart-link handler
 * unless updatingInstrument is set, which happens while an instrument is restored from the
 * constructor argument or from JSON. A bottom status pane holds the service toolbar, the link
 * button bar and a clock. rebuildLayout recomposes the window whenever the show-status-bar or
 * show-menu-bar flags change. State is saved as the link, instr and settings entries and read back
 * from JSON or XML.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.ChartLinkHandler;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.ui.component.ClockLabel;
import com.melsanex.platform.ui.component.LinkButtonBar;
import com.melsanex.platform.ui.component.ServiceStatusBar;

import windows.AppWindow;
import cu.ChartLinkRegistry;
import ui.FeatureFlags;
import ui.StatusBarPane;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.MenuBar;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class DomWindow extends AppWindow implements ChartLinkRegistry {
    private MenuBar menuBar;
    /**
     * Holds only the bottom status strip, not the window's content VBox returned by
     * getContentPane().
     */
    private StatusBarPane contentPane;
    private ServiceStatusBar toolBar;
    private LinkButtonBar linkBar;
    private ClockLabel statusBar;
    private DOMPanel domPanel;
    /**
     * While true, instrument changes neither retitle the window through the listener nor propagate
     * to linked windows.
     */
    private boolean updatingInstrument = false;

    public DomWindow() {
        this.setIcon(com.melsanex.common.Enums.Icon.DOM);
        this.contentPane = new StatusBarPane();
        this.toolBar = new ServiceStatusBar();
        this.statusBar = new ClockLabel();
        this.linkBar = new LinkButtonBar(this.chartLinkProperty(), false);
        this.contentPane.setOnContextMenuRequested((event) -> {
            this.showContextMenu((ContextMenuEvent)event);
        });
        this.domPanel = new DOMPanel(null);
        // Bidirectional, so an instrument chosen inside the panel also becomes the window's
        // instrument and reaches the listener below.
        this.domPanel.instrumentProperty().bindBidirectional(this.instrumentProperty);
        this.menuBar = new DomMenuBar(this, this, this.domPanel);
        this.showStatusBarProperty().addListener((ChangeListener)(given0, given1, given2) -> {
            this.rebuildLayout();
        });
        this.showMenuBarProperty().addListener((ChangeListener)(given0, given1, given2) -> {
            this.rebuildLayout();
        });
        // The title is updated on the FX thread, and windows sharing the chart link are told about
        // the new instrument.
        this.instrumentProperty().addListener((ChangeListener)(observable, oldValue, newValue) -> {
             if (this.updatingInstrument) {
                 return;
             }

             UIUtil.runOnFxThread(() -> {
                 this.updateTitle();
             });
             ChartLinkHandler.notifyInstrumentChanged(this, (MWInstrument)newValue);
        });
        this.chartLinkProperty().addListener((ChangeListener)(observable, oldValue, newValue) -> {
            // The icon shows the link's FX icon, or the plain DOM icon when unlinked.
            if ((Enums.ChartLink)newValue == null) {
                this.setIcon(com.melsanex.common.Enums.Icon.DOM);
            } else {
                this.setIcon(((Enums.ChartLink)newValue).getFXIcon());
            }

        });
        this.setDefaultSize(550, 600);
        this.setMinSize(300, 300);
        this.initialize();
        ChartLinkRegistry.register(this);
        this.domPanel.setActive(true);
    }

    /**
     * Sets the instrument under the guard, so creating a window does not push its instrument to
     * linked windows. The title is then set directly.
     */
    public DomWindow(MWInstrument instrument) {
        this();
        this.updatingInstrument = true;
        this.setInstrument(instrument);
        this.updateTitle();
        this.updatingInstrument = false;
        this.rebuildLayout();
    }

    @Override
    protected String getTypeName() {
        return "dom";
    }

    @Override
    public DomPanelState getFocusedState() {
        return this.domPanel;
    }

    @Override
    public void refresh() {
        this.domPanel.focusQuickOrder();
    }

    @Override
    public void destroy() {
        this.domPanel.destroy();
        this.toolBar.destroy();
        ChartLinkRegistry.unregister(this);
        super.destroy();
    }

    public DOMPanel getDomPanel() {
        return this.domPanel;
    }

    @Override
    public Node getFocusedNode() {
        return this.domPanel;
    }

    @Override
    public List getNVPs() {
        List list = super.getNVPs();
        // These keys must match the ones fromJSON reads back.
        list.add(this.nvp("link", this.getChartLink()));
        list.add(this.nvp("instr", this.domPanel.getInstrument()));
        list.add(this.jsonNvp("settings", this.domPanel.toJSON()));
        return list;
    }

    @Override
    public void fromJSON(JSONObject json) {
        // Panel settings are applied before the instrument is set.
        this.domPanel.fromJSON(json.optJSONObject("settings"));

        try {
            // A missing or unparsable link is ignored and the current link is kept.
            this.setChartLink(Enums.ChartLink.fromString(json.optString("link")));
        } catch (Exception e) {
        }

        this.updatingInstrument = true;
        // resolveExpiredContract is applied to the saved instrument before it is set, under the
        // guard so linked windows are not notified.
        this.instrumentProperty.set(MWInstrument.resolveExpiredContract(this.readInstrument(json, "instr")));
        this.updateTitle();
        this.updatingInstrument = false;
        super.fromJSON(json);
    }

    @Override
    protected void readXML(Element xml) {
        String link = xml.getAttribute("link");
        // An empty link attribute leaves the link unchanged; parse errors are printed.
        if (!CommonUtil.isEmpty(link)) {
            try {
                this.setChartLink(Enums.ChartLink.fromString(link));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Element elem = XmlUtil.getChild("settings", xml);
        this.domPanel.loadXmlConfig(elem);
        super.readXML(xml);
    }

    @Override
    public DOMPanel getActiveDOMPanel() {
        return this.domPanel;
    }

    @Override
    public List getPanels() {
        // An empty list when there is no panel, otherwise a one-element list.
        return (List)(this.domPanel == null ? new ArrayList() : CommonUtil.toList(new DOMPanel[]{this.domPanel}));
    }

    @Override
    protected void rebuildLayout() {
        VBox box = (VBox)getContentPane();
        // The status strip is refilled only while it is shown. statusIndicator appears between the
        // toolbar and the link bar only when the feature flag is on.
        if (this.isShowStatusBar()) {
            List list = CommonUtil.toList(new Node[]{this.spacer(5), this.toolBar});
            if (FeatureFlags.isEnabled()) {
                list.add(this.statusIndicator);
            }

            list.add(this.spacer(5));
            list.add(this.linkBar);
            list.add(this.filler());
            list.add(this.statusBar);
            list.add(this.spacer(5));
            this.contentPane.getChildren().setAll(list);
        }

        List list = new ArrayList();
        if (this.isShowMenuBar()) {
            list.add(this.menuBar);
        }

        // Vertical grow is set to ALWAYS so the DOM panel takes all spare height between the
        // optional menu bar and the status strip.
        VBox.setVgrow(this.domPanel, Priority.ALWAYS);
        list.add(this.domPanel);
        if (this.isShowStatusBar()) {
            list.add(this.contentPane);
        }

        box.getChildren().setAll(list);
    }

    @Override
    public void updateTitle() {
        // Examples: account Sim1 with symbol ES gives "Sim1 - ES"; no account gives "ES"; no
        // instrument gives "Sim1"; neither gives an empty string. The result fills the TITLE_DOM
        // text.
        String acct = this.domPanel.getTradeAccount() == null ? "" : this.domPanel.getTradeAccount().toString();
        String symbol = "";
        MWInstrument instr = this.getInstrument();
        if (instr == null) {
            if (!CommonUtil.isEmpty(acct)) {
                symbol = acct;
            }
        } else if (!CommonUtil.isEmpty(acct)) {
            symbol = acct + " - " + instr.getSymbol();
        } else {
            symbol = instr.getSymbol();
        }

        this.setTitle(this.getString("TITLE_DOM", new Object[]{symbol}));
    }
}
