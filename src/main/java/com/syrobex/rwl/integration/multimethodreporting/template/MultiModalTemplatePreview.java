package com.syrobex.rwl.integration.multimethodreporting.template;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalTemplate;

import java.io.Serializable;

/**
 * Contains basic information for a template and information necessary for showing part of the template to the user.
 */
public class MultiModalTemplatePreview implements Serializable {
	
	public static final Function<MultiModalTemplate, MultiModalTemplatePreview> FROM_MULTI_MODAL_TEMPLATE = new Function<MultiModalTemplate, MultiModalTemplatePreview>() {
		@Override
		public MultiModalTemplatePreview apply(MultiModalTemplate multiModalTemplate) {
			// The template's worktype serves as the preview's template id.
			MultiModalTemplatePreview templatePreview = new MultiModalTemplatePreview(multiModalTemplate.getWorktype(),
					multiModalTemplate.getDisplayName(), multiModalTemplate.getDocumentModel().getContent(),
					multiModalTemplate.isPublic());
			return templatePreview;
		}
	};

	private final String mTemplateId;
	private final String mDisplayName;
	private final String mTemplateContent;
	private final boolean mPublic;

	/**
	 * The only mutable field; it is left out of equals and hashCode, so setting a preview does not
	 * change identity.
	 */
	private String mPreviewContent;

	/**
	 * 
	 * @param templateId
	 *            the unique worktype who will identify this {@link MultiModalTemplatePreview}.
	 * @param displayName
	 *            the template's display name. If null is provided, the templateId parameter will be used as display
	 *            name.
	 * @param templateContent
	 *            the CDA content of the template.
	 * @param isPublic
	 *            if the template is public or not.
	 */
	public MultiModalTemplatePreview(String templateId, String displayName, String templateContent, boolean isPublic) {
		mTemplateId = templateId;
		// Display name falls back to the template id, so it is non-null whenever the id is.
		mDisplayName = displayName == null ? templateId : displayName;
		mTemplateContent = templateContent;
		mPublic = isPublic;
	}

	/**
	 * Creates a new predicate to test if a {@link MultiModalTemplatePreview} is set as public.
	 * 
	 * @return the public predicate test.
	 */
	public static Predicate<MultiModalTemplatePreview> createPublicPredicate() {
		return new Predicate<MultiModalTemplatePreview>() {
			@Override
			public boolean apply(MultiModalTemplatePreview preview) {
				return preview.isPublic();
			}
		};
	}
	
	/**
	 * Creates a predicate to test if a {@link MultiModalTemplatePreview} is set as not public.
	 * @return the negative predicate of a public predicate.
	 */
	public static Predicate<MultiModalTemplatePreview> createPrivatePredicate() {
		return Predicates.not(createPublicPredicate());
	}

	/**
	 * Creates a new function that converts a {@link MultiModalTemplatePreview} to its ID (template worktype).
	 * 
	 * @return the ID function.
	 */
	public static Function<MultiModalTemplatePreview, String> createToIdFunction() {
		return new Function<MultiModalTemplatePreview, String>() {
			@Override
			public String apply(MultiModalTemplatePreview preview) {
				return preview.getTemplateId();
			}
		};
	}

	public String getTemplateId() {
		return mTemplateId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setPreviewContent(String previewContent) {
		mPreviewContent = previewContent;
	}

	public String getPreviewContent() {
		return mPreviewContent;
	}

	public String getTemplateContent() {
		return mTemplateContent;
	}

	public boolean isPublic() {
		return mPublic;
	}

	@Override
	public String toString() {
		return getDisplayName() + " [" + getTemplateId() + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mDisplayName == null) ? 0 : mDisplayName.hashCode());
		// 1231 and 1237 are the hash values Boolean.hashCode gives for true and false.
		result = prime * result + (mPublic ? 1231 : 1237);
		result = prime * result + ((mTemplateContent == null) ? 0 : mTemplateContent.hashCode());
		result = prime * result + ((mTemplateId == null) ? 0 : mTemplateId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance is never equal to a base instance.
		if (getClass() != obj.getClass())
			return false;
		MultiModalTemplatePreview other = (MultiModalTemplatePreview) obj;
		if (mDisplayName == null) {
			if (other.mDisplayName != null)
				return false;
		} else if (!mDisplayName.equals(other.mDisplayName))
			return false;
		if (mPublic != other.mPublic)
			return false;
		if (mTemplateContent == null) {
			if (other.mTemplateContent != null)
				return false;
		} else if (!mTemplateContent.equals(other.mTemplateContent))
			return false;
		if (mTemplateId == null) {
			if (other.mTemplateId != null)
				return false;
		} else if (!mTemplateId.equals(other.mTemplateId))
			return false;
		return true;
	}
}
