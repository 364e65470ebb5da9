/*
 * A layout category keyed by "monitors" whose only localized column title is the
 * number-of-monitors message. Any other category id maps to the unknown-column title.
 */
package MelvaVo;

import com.google.common.collect.Maps;

import java.util.Map;

public class MonitorLayoutCategory extends LayoutCategory {
	private final Map titles = Maps.newHashMap();
	private final String key;

	public MonitorLayoutCategory() {
		this.titles.put("monitors", PreferencesMessages.getMessage("LayoutCategoryMetadata.NumberOfMonitors.TableColumn.Title"));
		this.key = "monitors";
	}

	@Override
	public String getLocalizedName(final String categoryId_) {
		return (!this.titles.containsKey(categoryId_)) ? PreferencesMessages.getMessage("LayoutCategoryMetadata.Unknown.TableColumn.Title") : (String) this.titles.get(categoryId_);
	}

	@Override
	public String getDescription() {
		// The description is the raw key string, not localized text.
		return this.key;
	}
}
