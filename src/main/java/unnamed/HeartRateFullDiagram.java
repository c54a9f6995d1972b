/*
 * Declares a diagram-type field for the heart-rate metric that always reports itself unavailable,
 * with a fixed id and title number passed to the base class.
 */
package unnamed;

public class HeartRateFullDiagram extends DataField {

        public HeartRateFullDiagram()
        {
          super("heartRateFullDiagram",644);
        }

        @Override
        public int getFieldType()
        {
         return ChartConstants.TYPE_DIAGRAM;
        }

        @Override
        public boolean isAvailable()
        {
        	return false;
        }        
        
        @Override
        public MetricType getMetricType()
        {
          return  MetricType.heartRate;
        }
        
}
