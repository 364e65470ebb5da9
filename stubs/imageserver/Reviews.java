/*
 * Part of the image server's stand-in: what the peer and image quality reviews share, the fields
 * they offer (opinions, actions, quality issues), each a list of the data folder's reviews.yaml
 * whose items have a name, a label and whether a note is required, and a field as a review keeps it.
 */
package imageserver;

import com.syrobex.datamodels.workflowquality.CustomUserField;
import com.syrobex.datamodels.workflowquality.CustomUserFieldType;
import com.syrobex.rwl.workflowquality.CustomUserFieldUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Reviews
{
	private Reviews()
	{
	}

	/** The fields of the list of reviews.yaml, in its order. */
	static List<CustomUserField> fields(File dataFolder, String listName, CustomUserFieldType type)
	{
		List<CustomUserField> fields = new ArrayList<>();
		for (Map<String, Object> item : KeptRecords.list(dataFolder, "reviews.yaml", listName)) {
			CustomUserField field = CustomUserFieldUtils.createCustomUserField((String) item.get("name"), (String) item.get("label"),
					Boolean.TRUE.equals(item.get("noteRequired")), fields.size() + 1, type);
			field.setId(Long.valueOf(fields.size() + 1));
			fields.add(field);
		}
		return fields;
	}

	/** The field chosen in a review, by its name, with its note. */
	static Map<String, Object> field(CustomUserField field, String note)
	{
		Map<String, Object> kept = new LinkedHashMap<>();
		kept.put("name", field == null ? null : field.getName());
		kept.put("note", note);
		return kept;
	}
}
