/*
 * Single instance created eagerly when the class loads, with an EmptySeries; the private
 * constructor prevents any other instance.
 */
package MelvaVo;

public class ViewerSettingsSingleton extends BaseFrame {
	private static ViewerSettingsSingleton INSTANCE = new ViewerSettingsSingleton();

	private ViewerSettingsSingleton() {
		super(new EmptySeries());

	}

	public static ViewerSettingsSingleton getInstance() {
		return INSTANCE;
	}

}
