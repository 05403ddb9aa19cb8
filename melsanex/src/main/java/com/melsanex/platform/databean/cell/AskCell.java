/*
 * Formats the ask size column of a DOM row. format reads the row's sizes and the DOMSettings and
 * pushes them into an MBOHistRenderer: fill and text colours, the size histogram, per-order MBO
 * segments and queue-position markers. It then posts a single update. createRenderer supplies the
 * renderer that format casts to, so the two must stay in step.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.DOMOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.paint.Color;

public class AskCell extends DOMBaseCell {
    public AskCell(TableColumnInfo colInfo, RowFormatSource factory) {
        super(colInfo, factory);
        renderer.setAlignment(Pos.CENTER_LEFT);
    }

    @Override
    protected void format(PropertyHolder propertyHolder, Object item) {
        MBOHistRenderer hr = (MBOHistRenderer)renderer;
        DOMRow row = (DOMRow)propertyHolder;
        DOMSettings settings = (DOMSettings)this.settings;
        // Scaling by the larger of the bid and ask maxima puts both sides on one scale: with a max
        // bid of 800 and a max ask of 500, an ask size of 250 is drawn against 800.
        hr.setMaxVolume(Math.max(row.getMaxBid(), row.getMaxAsk()));
        hr.setVolume(row.getAskSize());
        hr.setText(settings.isShowBidAskTotals() ? propertyHolder.format(getProperty()) : "");
        boolean left = settings.getAskAlign() == Align.LEFT;
        hr.setAlignLeft(left);
        hr.setTextAlignLeft(settings.getAskTextAlign() == Align.LEFT);
        ColorInfo ci = settings.getAskColFill();
        Color fill = ci.isEnabled() ? ci.getColorFX() : null;
        // A disabled askColFill, or one with no colour, falls back to the row background before
        // striping.
        if (fill == null)  fill = getRowBg(row);
        hr.setFillColor(stripe(fill));
        hr.setTextColor(settings.getAskText());
        Color c = settings.getAskHistFill();
        if (c == null) c = getSellFill();
        hr.setShowHistogram(settings.isShowBidAskHist());
        hr.setVolumeColor(stripe(c));

        if (settings.isShowMBO()) {
            hr.mboFont = settings.getMboFont();
            List<DOMOrder> orders = row.getAskOrders();

            if (settings.isOffsetMBO()) {
                // offsetMBO moves the order segments clear of the total text, by the width of the
                // formatted max ask plus 2.
                hr.offset = computeWidth(row.formatVol(row.getMaxAsk()))+2;
            } else hr.offset = 0;

            if (!CommonUtil.isEmpty((Collection<?>)orders)) {
                float total = 0;
                for (DOMOrder o : orders) total += o.getQuantity();
                float[] qtys = new float[orders.size()];
                int ix = 0;
                // Order sizes are copied in list order for left alignment and reversed otherwise.
                // Orders of 3, 5 and 2 give [3,5,2] or [2,5,3], with a total of 10 either way.
                if (left) {
                    for (DOMOrder o : orders) qtys[ix++] = o.getQuantity();
                } else {
                    for (DOMOrder o : (Iterable<DOMOrder>)CommonUtil.reverse(orders)) qtys[ix++] = o.getQuantity();
                }
                // While filtering is off, the renderer gets a filter of 0.
                hr.filter = settings.isMboFilterEnabled() ? settings.getMboFilter() : 0;
                hr.orderSizes = qtys;
                hr.totalSize = total;
                Color oc = settings.getAskHistMBOFill();
                hr.orderColor = stripe(oc != null ? oc : Colors.getSellFX());
            } else hr.orderSizes = null;
        } else {
            hr.orderSizes = null;
            hr.offset = 0;
        }

        hr.piqMarker = settings.getPiqMarker();
        if (!hr.piqMarker.isEnabled()) hr.piqs = null;
        else {
            // piqs stays null when the row has no sell limit orders. A negative queue position is
            // replaced by the estimated one.
            List<Float> piqs = null;
            for (MWOrder o : (List<MWOrder>)row.getOrders()) {
                if (o.isSell() && o.isLimit()) {
                    float piq = o.getPositionInQueue();
                    if (piq < 0) piq = o.getEstPositionInQueue();
                    if (piqs == null) piqs = new ArrayList<>();
                    piqs.add(piq);
                }
            }
            hr.piqs = piqs;
        }

        hr.updated = true;
        hr.postUpdate();
    }

    @Override
    protected TextRenderer createRenderer() { return new MBOHistRenderer(this); }
}
