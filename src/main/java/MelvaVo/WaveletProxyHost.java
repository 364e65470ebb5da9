/*
 * Ties a HostKey and a ComparableViewItem to the time this entry was made. Most accessors delegate
 * to one of the two. Expiry adds the item's getId() to the timestamp as an age in milliseconds. A
 * null timestamp fails isExpired and toString.
 */
package MelvaVo;

import java.util.Date;

public class WaveletProxyHost
{
   private final HostKey series;
   private final ComparableViewItem study;
   private final Date timestamp;

   public WaveletProxyHost(HostKey series, ComparableViewItem study, Date timestamp)
   {
      this.series = series;
      this.study = study;
      this.timestamp = timestamp;
   }

   public String getSeriesDescription() {
      return series.hostKey();
   }

   public String getSeriesUid() {
      return series.getHost();
   }

   public int getSeriesNumber() {
      return series.getPort();
   }

   public Date getTimestamp() {
      return timestamp;
   }

   public boolean isKeyImage() {
      return series.isSsl();
   }

   public HostType getSeriesRef() {
      return series.getHostType();
   }

   public long getMaxAge() {
      return study.getId();
   }

   public boolean isCacheValid() {
      return study.isValid();
   }

   public boolean matches(ProxySettings o) {
      return study.matches(this, o);
   }

   public ComparableViewItem getStudy() {
      return study;
   }

   public HostKey getSeries() { return series; }

   /**
    * With a timestamp of 1000 ms and getMaxAge() of 500, expiry is 1500; the entry is expired only
    * once currentTime() passes 1500, so at exactly 1500 it is not.
    */
   public boolean isExpired() {
      final long expiry = getTimestamp().getTime() + getMaxAge();
      return currentTime() > expiry;
   }

   /**
    * Being public and non-final, a subclass can override this clock for isExpired.
    */
   public long currentTime() { return System.currentTimeMillis(); }

   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder();
      sb.append(getSeriesUid());
      sb.append(':');
      sb.append(getSeriesNumber());
      sb.append(' ');
      sb.append(getStudy().toString());
      sb.append(' ');
      sb.append(getTimestamp().toString());
      return sb.toString();
   }
}
