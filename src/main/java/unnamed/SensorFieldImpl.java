/*
 * A sensor-type field whose id and title number come from the caller and whose unit is always the
 * temperature unit.
 */
package unnamed;

public class SensorFieldImpl extends DataField {

        public SensorFieldImpl(String id,int titleID)
        {
          super(id,titleID);
        }

        @Override
        public int getFieldType()
        {
         return ChartConstants.TYPE_SENSOR;
        }
        
        @Override
        public String getUnit(){
        	return UnitFormat.temperatureUnit();
        }
        
}
