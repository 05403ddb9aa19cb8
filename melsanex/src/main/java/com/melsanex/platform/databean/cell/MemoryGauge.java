/*
 * Shows a status-bar memory gauge (a canvas bar) next to a button that asks the JVM to run garbage
 * collection. The inner Gauge redraws itself on a repeating timer and on each resize, reading
 * Runtime figures each time. The outer box owns the destroyed flag, and the redraw loop checks it
 * before every pass. Once destroy() is called the loop stops rescheduling itself.
 */
package com.melsanex.platform.databean.cell;

import cu.ConfigListener;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.FontProvider;

import javafx.geometry.Pos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class MemoryGauge extends HBox implements ConfigListener{

  /**
   * Shared with the inner Gauge's draw loop, which checks it before each redraw and stops once it
   * is true.
   */
  boolean destroyed = false;
  @Override public void destroy(){destroyed = true;}
  
  public MemoryGauge(){
    super(1);
    Button trash = new Button("", Enums.Icon.TRASH_BIN.createGraphic(Color.WHITE, null, Color.ORANGE, 14));
    trash.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    trash.getStyleClass().add("flat-button");
    trash.setTooltip(new Tooltip(translate("TIP_RUN_GARBAGE_COLLECTOR")));
    trash.setStyle("-fx-padding: 1 2 1 2;");
    // System.gc() is only a request, so the gauge may not drop right after a click.
    trash.setOnAction(e->{System.gc();});

    MemoryGauge.Gauge gauge = new MemoryGauge.Gauge(this);
    setMargin(gauge, insets(3,0,3,0));
    setAlignment(Pos.CENTER_LEFT);
    getChildren().setAll(gauge, trash);
  }
  

  static class Gauge extends Pane{

    Gauge(MemoryGauge memoryGauge){
      this.memoryGauge = memoryGauge;
      canvas = new GaugeCanvas(this, memoryGauge);
      getChildren().addAll(canvas);
      setPrefSize(85,18);
      Tooltip.install(this, tooltip);

      // Redraws every 500ms until the gauge is destroyed
      drawTask = () -> {
        if (memoryGauge.destroyed) 
          return;
        draw();
        // Each pass schedules the next one 500 ms later and posts it back through UIUpdater, so
        // draw() keeps running on the UI-update path.
        AsyncRunner.schedule(()->{UIUpdater.postAndReplace(drawTask);}, 500);
      };
      UIUpdater.post(drawTask);
    }
  

    public boolean isResizable(){return true;}
  
    @Override
    public void resize(double width, double height){
      super.resize(width, height);
      setWidth(width);
      setHeight(height);
      // Sizes of 10 px or less are skipped, which avoids drawing text into a canvas too small to
      // hold it.
      if (getWidth() <= 10 || getHeight() <= 10) return;
      try{
        draw();
      }catch(Exception e){
        e.printStackTrace();
      }
    }
  
    protected GraphicsContext getGC(){
      return canvas.getGraphicsContext2D();
    }
  
    protected void draw(){
      // Integer division turns bytes into whole megabytes, so 1,610,612,736 bytes becomes 1536.
      final int mb = 1048576;
      Runtime rt = Runtime.getRuntime();
      long max = rt.maxMemory();
      long total = rt.totalMemory();
      long used = total - rt.freeMemory();
   
      max /= mb;
      total /= mb;
      used /= mb;
    
      GraphicsContext gc = getGC();
      gc.setFill(Color.WHITE);
      gc.fillRect(0, 0, getWidth(), getHeight());
      // The colour comes from use against the maximum heap, while the bar width comes from use
      // against the currently allocated heap. For example, used 700, total 1000 and max 1000 gives
      // a yellow bar 70% wide.
      double per1 = (double)used/max;
      double per2 = (double)used/total;
    
      Color color = Color.YELLOWGREEN;
      if (per1 > .65) color = Color.YELLOW;
      if (per1 > .8) color = Color.DARKORANGE;
      if (per1 > .9) color = Color.RED;
    
      gc.setFill(color);
      gc.fillRect(0, 0, getWidth()*per2, getHeight());
      gc.setFont(font);

      String sused = formatMem(used);
      String stotal = formatMem(total);
      String smax = formatMem(max);
    
      String info = sused + " of " + stotal;
      gc.setFill(Color.BLACK);
      double th = UIUtil.getTextHeight(info, font);
      // The vertical offset comes from the text height, clamped at zero, and places the label
      // against the bottom edge.
      double y = Math.round(getHeight()-th);
      if (y < 0) y = 0;
      gc.fillText(info, 2, getHeight() - y - 2, getWidth());

      tooltip.setText(memoryGauge.translate("TIP_MEMORY_USAGE", sused, stotal, smax));
    }

  
    private String formatMem(long m){
      // Values below 1000 MB show as megabytes; larger ones are divided by 1024 with one decimal,
      // so 1536 shows as "1.5G".
      return m<1000? (m)+"M" : CommonUtil.formatDecimal((double)m/1024, 1)+"G";
    }
  
    private Font font = UIUtil.toFxFont(FontProvider.createFont("Arial", 0, 11, "Default", 0, 11));
    private Canvas canvas;
    private UIUpdater.Task drawTask;
    private Tooltip tooltip = new Tooltip();
    final MemoryGauge memoryGauge;
  }
}
