/*
 * Wraps one series' data model together with the presentation states stored for its study. A
 * presentation starts incomplete and reports only values from the data model. initialize, which
 * loadStudy runs, checks that every overlay object belongs to the same study, indexes the objects
 * and builds a markup applier; after that, labels and handlers come from the index. apply and
 * unapply bracket rendering on a film box by calling the listeners' start and stop, and apply uses
 * an indexed handler or falls back to plain markup. Equality works from the series and study UIDs.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Person;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.rendering.dicompr.DicomPresentationStateParserUtilities;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public class StudyPresentation
{
	private final DataModel dataModel;
	private final SeriesLocation source;

	private PresentationStateIndex seriesPresentation = null;
	private PresentationApplier markupApplier;
	/**
	 * Set by initialize; apply and unapply iterate it, so they need initialize to have run first.
	 */
	private ImmutableList listeners;

	public static StudyPresentation loadStudy(DataModel p, ImmutableList background, ImmutableList l)
			throws DicomException
	{
		// Has no source location, unlike presentations made by forSource, which stay incomplete
		// until initialize is called.
		final StudyPresentation s = new StudyPresentation(p, null);
		s.initialize(background, l);
		return s;
	}

	public static StudyPresentation forSource(DataModel p, SeriesLocation source)
	{
		return new StudyPresentation(p, source);
	}

	private StudyPresentation(DataModel dataModel, SeriesLocation source)
	{
		this.dataModel = dataModel;
		this.source = source;
	}

	public void initialize(ImmutableList overlays, ImmutableList l)
			throws DicomException
	{
		// The index is assigned before the objects are checked, so a mismatch part-way leaves the
		// presentation complete with only the objects indexed before it.
		this.seriesPresentation = new PresentationStateIndex();
		for (Iterator it = overlays.iterator(); it.hasNext();)
		{
			DicomObject obj = (DicomObject) it.next();
			this.verifyStudy(obj);
			this.seriesPresentation.index(new CachedPresentationState(obj));
		}
		this.listeners = l;

		// The applier receives every overlay object, whether or not a per-series handler is found
		// later.
		this.markupApplier = new PresentationApplier(overlays);
	}

	private void verifyStudy(DicomObject obj)
			throws DicomException
	{
		String ourStudyInstanceUid = this.getStudyInstanceUid();
		// Compares against the value stored under key 425; any other value, null included, throws.
		String theirStudyInstanceUid = (String) obj.get(425);
		if (!ourStudyInstanceUid.equals(theirStudyInstanceUid))
		{
			throw new DicomException(
					"DICOM object belongs to a different study.  My study instance UID is "
							+ ourStudyInstanceUid + ", not "
							+ theirStudyInstanceUid);
		}
	}

	public SeriesLocation getSource()
	{
		return this.source;
	}

	public String getAccessionNumber()
	{
		return (String) this.dataModel.getProperty(DicomAttribute.AccessionNumber);
	}

	public boolean isComplete()
	{
		return this.seriesPresentation != null;
	}

	public String getStudyInstanceUid()
	{
		return (String) this.dataModel.getProperty(DicomAttribute.StudyInstanceUID);
	}

	public String getSeriesInstanceUid()
	{
		return (String) this.dataModel.getProperty(DicomAttribute.SeriesInstanceUID);
	}

	public String formatTitle(DateTextFormatter f)
	{
		// The short date text and the description are joined by a space, and the whole title is
		// upper-cased.
		return (f.formatShort(this.getSeriesDateTime()) + " " + this
				.getSeriesDescription()).toUpperCase();
	}

	public Date getSeriesDateTime()
	{
		return DateUtilities.getDate(this.getSeriesDate(),
				this.getSeriesTime());
	}

	/**
	 * Once complete, the label comes from the index. Before that, the data model's
	 * SeriesDescription is read as a DICOM person name (com.garberex Person).
	 */
	public String getSeriesDescription()
	{
		if (!this.isComplete())
		{
			return this.getRawSeriesDescription();
		}
		return this.seriesPresentation.getLabel();
	}

	public String getCreatorName()
	{
		if (!this.isComplete())
		{
			// Empty until complete, so isThirdParty is decided on an empty name before then.
			return "";
		}
		return this.seriesPresentation.getDescription();
	}

	public boolean isThirdParty()
	{
		return DicomPresentationStateParserUtilities
				.isThirdParty(this.getCreatorName());
	}

	private String getRawSeriesDescription()
	{
		return new Person((String) this.dataModel
				.getProperty(DicomAttribute.SeriesDescription)).toString();
	}

	public boolean appliesTo(ImageSeries context)
	{
		// An incomplete presentation claims to apply to every series; a complete one applies only
		// to series the index has a handler for.
		return !this.isComplete() || this.findHandler(context) != null;
	}

	public void apply(FilmBox f, Set tools, Optional grayscaleId)
			throws Exception
	{
		// Returns before the state checks, so an empty tool set is accepted even when the
		// presentation is incomplete.
		if (tools.isEmpty())
		{
			return;
		}
		Preconditions.checkState(this.isComplete(),
				"Cannot apply an incomplete study presentation.");
		Preconditions.checkState(!f.getRenderContext().getImage().isEmpty());
		RenderContext context = f.getRenderContext();
		// Listeners are started in list order, before anything is drawn.
		for (Iterator it = this.listeners.iterator(); it.hasNext();)
		{
			StudyPresentationListener p = (StudyPresentationListener) it.next();
			p.start(f);
		}
		CachedInstance handler = this.findHandler(context.getImage());
		if (handler != null)
		{
			handler.applyTo(context, tools, grayscaleId);
		}
		else
		{
			// Without a handler, only the markup is drawn, and only when the markup tools are
			// among those requested.
			boolean markupVisible = tools.contains(ToolType.MARKUP_TOOLS);

			if (this.markupApplier != null && markupVisible)
			{
				this.markupApplier.apply(context);
			}
		}
	}

	public void unapply(FilmBox f)
			throws Exception
	{
		// Unlike apply, this checks completeness first and has no empty-tool-set shortcut.
		if (!this.isComplete())
		{
			throw new IllegalStateException(
					"Cannot unapply an incomplete study presentation.");
		}
		for (Iterator it = this.listeners.iterator(); it.hasNext();)
		{
			StudyPresentationListener p = (StudyPresentationListener) it.next();
			p.stop(f);
		}
	}

	/**
	 * Needs the index built by initialize; it matches on the given series' header and image ids.
	 */
	public CachedInstance findHandler(ImageSeries context)
	{
		return this.seriesPresentation.findPresentation(context.getSeriesHeader(),
				context.getImageIds());
	}

	public ImmutableSet getAvailableTools()
	{
		return this.seriesPresentation.getAll();
	}

	private Date getSeriesDate()
	{
		return (Date) this.dataModel.getProperty(DicomAttribute.SeriesDate);
	}

	private String getSeriesTime()
	{
		return (String) this.dataModel.getProperty(DicomAttribute.SeriesTime);
	}

	@Override
	public int hashCode()
	{
		int result = 1;
		// Identity is the pair of series and study UIDs read from the data model, so two instances
		// for the same series are equal whatever overlays they hold; equals checks the same pair.
		result = 31
				* result
				+ (this.getSeriesInstanceUid() == null ? 0 : this
						.getSeriesInstanceUid().hashCode());
		result = 31
				* result
				+ (this.getStudyInstanceUid() == null ? 0 : this
						.getStudyInstanceUid().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (this.getClass() != obj.getClass())
		{
			return false;
		}
		StudyPresentation other = (StudyPresentation) obj;
		if (this.getSeriesInstanceUid() == null)
		{
			if (other.getSeriesInstanceUid() != null)
			{
				return false;
			}
		}
		else if (!this.getSeriesInstanceUid().equals(
				other.getSeriesInstanceUid()))
		{
			return false;
		}
		if (this.getStudyInstanceUid() == null)
		{
			if (other.getStudyInstanceUid() != null)
			{
				return false;
			}
		}
		else if (!this.getStudyInstanceUid()
				.equals(other.getStudyInstanceUid()))
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		// Formats every date with Date.toString, giving a debug title followed by the series UID.
		DateTextFormatter f = new DateTextFormatter()
		{
			@Override
			public String formatDate(Date d)
			{
				return this.formatShort(d);
			}

			@Override
			public String formatShort(Date d)
			{
				return d.toString();
			}

			@Override
			public String formatTime(Date d)
			{
				return this.formatShort(d);
			}
		};
		return this.formatTitle(f) + " "
				+ dataModel.getProperty(DicomAttribute.SeriesInstanceUID);
	}

	/**
	 * Sorts newest first with nulls last: a later d1 with an earlier d2 gives a negative result,
	 * and a null d1 against a set d2 gives 1.
	 */
	public static int compareDates(Date d1, Date d2)
	{
		if (d1 == null)
		{
			if (d2 == null)
			{
				return 0;
			}
			return 1;
		}
		if (d2 == null)
		{
			return -1;
		}
		return d2.compareTo(d1);
	}

	public static Comparator dateComparator()
	{
		return new Comparator()
		{
			@Override
			public int compare(Object o1, Object o2)
			{
				StudyPresentation p1 = (StudyPresentation) o1;
				StudyPresentation p2 = (StudyPresentation) o2;
				// Each side's date is built from its series date and time through DateUtilities
				// before compareDates orders the two newest first.
				Date d1 = DateUtilities.getDate(StudyPresentation
						.dateOf(p1), StudyPresentation.timeOf(p1));
				Date d2 = DateUtilities.getDate(StudyPresentation
						.dateOf(p2), StudyPresentation.timeOf(p2));
				return StudyPresentation.compareDates(d1, d2);
			}
		};
	}

	/**
	 * These static accessors let the comparator reach the private date and time getters.
	 */
	public static Date dateOf(StudyPresentation p)
	{
		return p.getSeriesDate();
	}

	public static String timeOf(StudyPresentation p)
	{
		return p.getSeriesTime();
	}
}
