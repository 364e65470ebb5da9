/*
 * Pairs a roaming user profile with the template that backs it, reading both from a profile
 * service created from a backing store. A template is chosen in a fixed order: for a profile not
 * yet stored, a template whose name matches the profile name ignoring case; then whatever the
 * caller's resolver picks from the category's template attributes; then the first template marked
 * with the default attribute. When the global category has none, a default template is created and
 * the lookup repeats; otherwise the profile is named after the found template or
 * DEFAULT_TEMPLATE_NAME. Pairs built here have the profile's backing template name set to match
 * their template, or null without one.
 */
package MelvaVo;

import Notification.NotificationType;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.datamodels.userprofile.UserProfile;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.preferences.roaming.RoamingProfileBackingStore;
import com.syrobex.roamingprofiles.ProfileDeletedException;
import com.syrobex.roamingprofiles.ProfileNotFoundException;
import com.syrobex.roamingprofiles.RoamingProfileServices2;
import com.syrobex.roamingprofiles.melvavo.MelvaVoTemplateConstants;

import java.util.Collection;
import java.util.Set;

/**
 * Loads user profiles together with the templates that back them.
 */
public class ProfileTemplateLoader
{
	// ----------------------------------------------------------------------------------------------------
	/** The profile name used when no template could be found. */
	public static final String DEFAULT_TEMPLATE_NAME = "Default";
	/** Template attribute that marks the default template. */
	public static final String DEFAULT_ATTRIBUTE_KEY = "default";
	/** A resolver that never matches, so that the default template is used. */
	public static final RoamingTemplateResolver NO_MATCH_MATCHER = new RoamingTemplateResolver()
	{
		@Override
		public RoamingTemplateIdentifier resolveIdentifier(final RoamingTemplateAttributes attrs)
		{
			return null;
		}
	};

	// ----------------------------------------------------------------------------------------------------
	public static ProfileTemplatePair getProfileTemplate(final RoamingProfileBackingStore bs, final ProfileIdentifier pi, final RoamingTemplateResolver templateResolver) throws ServiceException
	{
		// A new service is created per call; on a deleted profile the lookup falls back to
		// resolving by the identifier's context and category, with its user name as the profile
		// name.
		final RoamingProfileServices2 ps = bs.createRoamingProfileService();
		try
		{
			return loadProfileTemplate(ps, pi, templateResolver);
		}
		catch (final ProfileDeletedException shouldNeverReach)
		{
			// The profile was deleted: resolve a fresh one for the user.
			return resolveProfileTemplate(ps, pi.getApplicationContext(), pi.getCategory(), pi.getUserName(), templateResolver);
		}
	}

	/** Loads the given profile and, where it has no template, pairs it with a matching one. */
	public static ProfileTemplatePair loadProfileTemplate(final RoamingProfileServices2 ps, final ProfileIdentifier pi, final RoamingTemplateResolver templateResolver) throws ServiceException
	{
		final ProfileTemplatePair systemProfileTemplatePair;
		try
		{
			systemProfileTemplatePair = ps.getProfile(pi);
		}
		catch (final ProfileNotFoundException e)
		{
			// No profile yet: pair a fresh profile with a matching template.
			final RoamingTemplate template = findTemplate(ps, templateResolver, pi);
			// The null given to the constructor is replaced at once by withTemplate with the found
			// template's name.
			return withTemplate(new UserProfile(pi, null /*no backing template yet*/), template);
		}

		final ProfileTemplatePair associatedSystemProfileTemplatePair;
		if (systemProfileTemplatePair.getAssociatedTemplate() == null)
		{ // The profile has no template: offer a matching one.
			// Unlike the not-found case, no name match is tried here: only the resolver and the
			// default attribute decide.
			final RoamingTemplateAttributes attrs = ps.getAllTemplateAttributes(pi.getApplicationContext(), pi.getCategory());
			final RoamingTemplate templateMatch = findTemplate(ps, templateResolver, attrs);
			associatedSystemProfileTemplatePair = withTemplate(systemProfileTemplatePair.getUserProfile(), templateMatch);
		}
		else
		{
			// A stored pairing is returned unchanged, without resetting the backing template name.
			associatedSystemProfileTemplatePair = systemProfileTemplatePair;
		}

		return associatedSystemProfileTemplatePair;
	}

	/**
	 * Mutates the given profile: its backing template name follows the template, or becomes null
	 * when none was found, so the pair never names a template it does not carry.
	 */
	private static ProfileTemplatePair withTemplate(final UserProfile up, final RoamingTemplate template)
	{
		up.setBackingTemplateName(template == null ? null : template.getRoamingTemplateIdentifier().getTemplateName());
		return new ProfileTemplatePair(up, template);
	}

	// ----------------------------------------------------------------------------------------------------
	public static ProfileTemplatePair getProfileTemplate(final RoamingProfileBackingStore pBackingStore,
		final ApplicationContext pApplicationContext,
		final Category pCategory,
		final String pProfileName,
		final RoamingTemplateResolver pTemplateResolver) throws ServiceException
	{
		// Resolves by name directly, without first trying to load a profile by a full identifier.
		final RoamingProfileServices2 ps = pBackingStore.createRoamingProfileService();
		return resolveProfileTemplate(ps, pApplicationContext, pCategory, pProfileName, pTemplateResolver);
	}

	private static RoamingTemplate findTemplate(final RoamingProfileServices2 ps,
		final RoamingTemplateResolver pTemplateResolver,
		final ProfileIdentifier pi) throws ServiceException
	{
		// The attributes are read once and reused for the resolver fallback below.
		final RoamingTemplateAttributes attrs = ps.getAllTemplateAttributes(pi.getApplicationContext(), pi.getCategory());

		// If there is a template of the same name as the profile, then we resolve this as ours.
		final RoamingTemplateIdentifier identifier = findTemplateIdentifier(attrs.getTemplateIdentifiers(), pi.getProfileName());
		if (identifier != null)
		{
			return ps.getTemplate(identifier);
		}

		return findTemplate(ps, pTemplateResolver, attrs);
	}

	/**
	 * Returns the first match in the collection's iteration order, so among names differing only
	 * in case that order decides; a null profile name matches nothing.
	 */
	private static RoamingTemplateIdentifier findTemplateIdentifier(final Collection<RoamingTemplateIdentifier> identifiers, final String templateName)
	{
		for (final RoamingTemplateIdentifier ti : identifiers)
		{
			if (ti.getTemplateName().equalsIgnoreCase(templateName))
				return ti;
		}

		return null;
	}

	private static RoamingTemplate findTemplate(final RoamingProfileServices2 ps,
	                                            final RoamingTemplateResolver pTemplateResolver,
	                                            final RoamingTemplateAttributes attrs) throws ServiceException
	{
		// A null from both the resolver and the default search yields null without a service call.
		final RoamingTemplateIdentifier ti = matchTemplate(pTemplateResolver, attrs);
		return (ti == null) ? null : ps.getTemplate(ti);
    }

    /**
     * The resolver's answer takes precedence; NO_MATCH_MATCHER always falls through to the default
     * search.
     */
    private static RoamingTemplateIdentifier matchTemplate(final RoamingTemplateResolver pTemplateResolver, final RoamingTemplateAttributes attrs)
	{
		final RoamingTemplateIdentifier ti = pTemplateResolver.resolveIdentifier(attrs);
		if (ti != null)
			return ti;

		return findDefaultTemplate(attrs);
	}

	/**
	 * Any non-null value of the default attribute marks a template, so a value of "false" counts
	 * too; the first marked identifier in iteration order wins.
	 */
	private static RoamingTemplateIdentifier findDefaultTemplate(final RoamingTemplateAttributes attrs)
	{
		for (final RoamingTemplateIdentifier ti : (Set<RoamingTemplateIdentifier>) attrs.getTemplateIdentifiers())
		{
			if (attrs.getAttribute(ti, DEFAULT_ATTRIBUTE_KEY) != null)
				return ti;
		}

		return null;
	}

	/**
	 * Always targets the global category, whatever category the caller resolved; for a category
	 * named Global the template is called "Default Global template". Any exception is logged and
	 * reported as false, so the caller goes on without a template.
	 */
	private static boolean createDefaultTemplate(final RoamingProfileServices2 ps, final ApplicationContext pApplicationContext)
	{
		final Category category = MelvaVoTemplateConstants.GLOBAL_CATEGORY;

		final RoamingTemplateIdentifier ti = new RoamingTemplateIdentifier(DEFAULT_TEMPLATE_NAME + " " + category.getName() + " template", category, pApplicationContext);

		try
		{
			// Start from the stored attributes so that other templates keep theirs.
			final RoamingTemplateAttributes attrs = ps.getAllTemplateAttributes(pApplicationContext, category);
			// The default mark is put into the freshly read attributes first but stored only after
			// setTemplate succeeds, so a failed creation leaves no mark pointing at a missing
			// template.
			attrs.putAttribute(ti, DEFAULT_ATTRIBUTE_KEY, Boolean.toString(true));

			// create template
			ps.setTemplate(new RoamingTemplate(ti));
			DebugManager.getDefault().printTrace(category.getName() + " template created successfully");

			// Mark the new template as the default one
			ps.setAllTemplateAttributes(attrs);
			DebugManager.getDefault().printTrace(category.getName() + " template attributes set successfully");

			return true;
		}
		catch (final Exception e)
		{
			DebugManager.getDefault().printException("Failed to create " + category.getName() + " template", e);
			return false;
		}
	}

    /**
     * Shared by the name-based entry point and the deleted-profile fallback.
     */
    private static ProfileTemplatePair resolveProfileTemplate(final RoamingProfileServices2 ps,
	                                                          final ApplicationContext appCtx,
	                                                          final Category category,
	                                                          final String profileName,
	                                                          final RoamingTemplateResolver pTemplateResolver) throws ServiceException
	{
		final RoamingTemplateAttributes attrs = ps.getAllTemplateAttributes(appCtx, category);
		RoamingTemplate tm = findTemplate(ps, pTemplateResolver, attrs);

		if (tm == null)
		{
			// Creation is tried only for the global category; once it succeeds the method calls
			// itself, and the new template's default attribute lets the next lookup find it. A
			// failed creation is not retried.
			if ((category == MelvaVoTemplateConstants.GLOBAL_CATEGORY) && createDefaultTemplate(ps, appCtx))
				return resolveProfileTemplate(ps, appCtx, category, profileName, pTemplateResolver);

			// The user is notified only when exactly one session exists; with zero or several,
			// only the log records the missing template.
			if (WorkflowService.getInstance().getSessions().size() == 1)
				WorkflowService.getInstance().getMostRecentSession().getNotifier().notifyMajor("No default template has been defined at this site for the category: " + category, NotificationType.CLIENT_CONFIGURATION, "IV_26");

			Log.warning("Could not find a suitable template: Could not match by attribute, could not find default template. Someone please fix this server!");
		}

		// The found template's name, or DEFAULT_TEMPLATE_NAME, becomes the template part of the
		// identifier: a resolved template named X gives identifier (X, profileName, category,
		// appCtx).
		final String templateName = tm == null ? DEFAULT_TEMPLATE_NAME : tm.getRoamingTemplateIdentifier().getTemplateName();
		final ProfileIdentifier pi = new ProfileIdentifier(templateName, profileName, category, appCtx);

		ProfileTemplatePair ptp = null;
		try
		{
			ptp = ps.getProfile(pi);
		}
		catch (final ProfileNotFoundException returnDefaultUserProfile)
		{
			// A new profile is created below.
		}
		catch (final ProfileDeletedException e)
		{
			// A deleted profile is created again under the same name.
			if (!pi.getProfileName().equals(DEFAULT_TEMPLATE_NAME))
				Log.warning("The server tells me that the profile \"" + pi + "\" has been deleted. That's a tad strange. Creating one with the same name again for scratch.");
		}

		// Reached after either a not-found or a deleted profile; both get a fresh profile paired
		// with tm, which may be null.
		if (ptp == null)
		{
			final String templateNameIfFound = tm == null ? null : tm.getRoamingTemplateIdentifier().getTemplateName();
			ptp = new ProfileTemplatePair(new UserProfile(pi, templateNameIfFound), tm);
		}

		// With tm non-null, the else branch is reached only when the pair carries a template, so
		// the dereference below always has one; both checks only log.
		if (tm != null && ptp.getAssociatedTemplate() == null)
		{
			Log.warning("The server tells me that the template is null. This should not happen.");
		}
		else
		{
			if (tm != null && !ptp.getAssociatedTemplate().getRoamingTemplateIdentifier().equals(tm.getRoamingTemplateIdentifier()))
			{
				Log.warning("Lack symmetry warning: The system profile for the template does not match the template assigned to that system profile.");
			}
		}

		// The result always carries tm, not the template the service paired with the stored
		// profile, and the profile's backing template name is overwritten to match it.
		return withTemplate(ptp.getUserProfile(), tm);
	}
}
