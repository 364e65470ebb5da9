/*
 * Keeps one patient's ID and name together with a list of SessionStudy objects that is kept sorted
 * and free of duplicates. Every mutating or iterating method locks the shared SeriesSet first and
 * then this object, in the same order SessionSeries uses. Ordering, equality and hashing all rest
 * on the name and then the ID. The aggregate getters walk the studies to collect their series keys
 * or to sum their image counts.
 */
package MelvaVo;

import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SeriesSetPatient implements Comparable {
	
	/**
	 * The containing SeriesSet, always locked before this object.
	 */
	private final SeriesSet lock;
	private final String patientId;
	private String patientName;
	/**
	 * SessionStudy elements, kept in their natural order.
	 */
	private ArrayList seriesList = new ArrayList();
	
	public SeriesSetPatient(SeriesSet lock, SeriesHeader firstSeries) {
		this.lock = lock;
		patientId = firstSeries.getPatientId();
		updateFromHeader(firstSeries);
	}
	
	public String getPatientId() {
		return patientId;
	}
	
	public String getPatientName() {
		return patientName;
	}
	
	public void updateFromHeader(SeriesHeader newSeries) {
		synchronized(lock) {
			synchronized(this) {
				// The ID comparison ignores case, and only the name is taken from the header. A
				// mismatch throws and leaves the name unchanged.
				if (patientId.equalsIgnoreCase(newSeries.getPatientId()))
					patientName = newSeries.getPatientName();
				else
					throw new IllegalArgumentException("Patient ID in seriesHeader ("+newSeries.getPatientId()+") does not match that of Patient ("+patientId+")");
			}
		}
	}
	
	public int compareTo(Object otherObj) {
		SeriesSetPatient other = (SeriesSetPatient)otherObj;
		int r = patientName.compareTo(other.patientName);
		if(r == 0)
			r = patientId.compareTo(other.patientId);
		return r;
	}
	
	public boolean equals(Object otherObj) {
		if(otherObj == null || !(otherObj instanceof SeriesSetPatient))
			return false;
		// This agrees with compareTo, and hashCode uses the same two fields.
		return ( 0 == this.compareTo(otherObj) );
	}
	
	public int hashCode() {
		int hash = 4;
		// hash = (4*37 + name hash)*37 + ID hash.
		hash = hash * 37 + patientName.hashCode();
		hash = hash * 37 + patientId.hashCode();
		return hash;
	}

	public void addSeries(SessionStudy aSeries) {
		synchronized(lock) {
			synchronized(this) {
				if (!seriesList.contains(aSeries)) {
					seriesList.add(aSeries);
					// Sorting again after each insert keeps the list ordered for readers.
					Collections.sort(seriesList);
				}
			}
		}
	}

	public void removeSeries(SessionStudy aSeries) {
		synchronized(lock) {
			synchronized(this) {
				seriesList.remove(aSeries);
			}
		}
	}

	public int getSeriesCount() {
		return seriesList.size();
	}

	public SessionStudy findSeries(String seriesUid) {
		synchronized(lock) {
			synchronized(this) {
				for (Iterator it = seriesList.iterator(); it.hasNext();) {
					SessionStudy s = (SessionStudy)it.next();
					// Matches the study UID; the first match wins, and the method returns null
					// when nothing matches.
					if (s.getStudyUid().equals(seriesUid))
						return s;
				}
			}
		}
		return null;
	}
	
	public List getSeriesSnapshot() {
		List copy;
		synchronized (lock) {
			synchronized (this) {
				// The copy lets callers iterate without holding either lock.
				copy = new ArrayList(seriesList);
			}
		}
		return copy;
	}
	
	public Set getSeriesKeys() {
		synchronized (lock) {
			synchronized (this) {
				Set seriesKeys = new HashSet();
				for (final Iterator it = seriesList.iterator(); it.hasNext();) {
					// A key shared by several studies appears once in the set.
					seriesKeys.addAll(((SessionStudy)it.next()).getSeriesKeys());
				}
				return seriesKeys;
			}
		}
	}

	public int getInstanceCount() {
		synchronized (lock) {
			synchronized (this) {
				int instanceCount = 0;
				for (final Iterator it = seriesList.iterator(); it.hasNext();) {
					// For example, studies with 3 and 5 images give 8; an empty list gives 0.
					instanceCount += ((SessionStudy)it.next()).getImageCount();
				}
				return instanceCount;
			}
		}
	}
}
