package com.garralin.cloudquery_cqhxjs.configtask.ui;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Text;
import java.util.List;
import java.util.Map;

public class ConfigTaskPlotAreaMgr extends BaseLayout {

    private static int DEFAULT = 113;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private Map<String, PlotArea> polygons;
    /**
     * Starts in default mode, so clicks remove areas from the outset.
     */
    private int POINTIN = DEFAULT;

    // Removes the clicked plot area and all of its map elements while in the default mode
    private class PlotAreaClickListener extends VectorElementEventListener{

        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
            // Only the default mode removes areas; any other POINTIN value returns false and
            // leaves the click unhandled.
            if(POINTIN != DEFAULT){
                return false;
            }
            // The element's "ID" metadata is the key of its PlotArea in polygons.
            String id = clickInfo.getVectorElement().getMetaDataElement("ID").getString();
            if(polygons == null){
                return false;
            }
            PlotArea plotArea =  polygons.get(id);
            if(plotArea != null) {
                m_vdsPolygon.remove(plotArea.getMarker());
                m_vdsPolygon.remove(plotArea.getPolygon());
                m_vdsPolygon.remove(plotArea.getText3());

                List<Line> lines = plotArea.getLines();
                List<Text> texts = plotArea.getTexts();
                for(Line line: lines){
                    m_vdsLine.remove(line);
                }

                // Texts are held in the line source, not the polygon source.
                for(Text text: texts){
                    m_vdsLine.remove(text);
                }

                List<Point> points = plotArea.getPoints();
                for(Point point: points){
                    m_vdsPoint.remove(point);
                }
                // Once the entry is gone, another click with this id returns false.
                polygons.remove(id);
                return true;
            }
            return false;
        }

    }
}
