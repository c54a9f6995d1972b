/*
 * Keeps one shared float in a lazily created instance; the value reads 0 until setValue is first
 * called.
 */
package unnamed;

public class FloatHolder {

	static FloatHolder instance;
	float value;

	public static FloatHolder getInstance(){
		if(instance == null){
			instance = new FloatHolder();
		}
		return instance;
	}

	public void setValue(float value){
		this.value = value;
	}

	public float getValue(){
		return value;
	}

	
}
