/*
 * Prepares a report-viewer payload for display and indexes it by exam ID. The constructor changes
 * the payload in a fixed order: it moves the patient's birth date and each header's study dates
 * into the current time zone, replaces the header list with a copy filtered by the predicate, keys
 * the remaining headers, keeps only orders whose exam ID matches a kept header, and keys those
 * orders. The exam ID is the PACS key in IHE mode and the accession number otherwise, so both maps
 * use the same keys.
 */
package DrariNix.Gui;

import DateUtilities.DateUtilities;

import GartaTro.Order;
import GartaTro.OrderHeader;
import GartaTro.OrderHeaderList;
import GartaTro.OrderList;
import GartaTro.Patient;
import GartaTro.ReportViewerHeader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class ReportViewerModel
{
  /**
   * Read once from the header; decides which field serves as the exam ID for both maps.
   */
  private final boolean mIheMode;
  private final boolean mImpressionAlertFeatureSupported;
  private final GartaTro.ReportViewer mReportData;
  /**
   * Insertion-ordered map from exam ID to Order; when exam IDs repeat, the later entry replaces
   * the value but keeps the first one's position.
   */
  private final Map mOrderMap;
  private final Map mOrderHeaderMap;
  private final Predicate mOrderHeaderFilter;

  public ReportViewerModel(GartaTro.ReportViewer reportData, Predicate orderHeaderFilter)
  {
    this.mReportData = reportData;
    this.mOrderHeaderFilter = orderHeaderFilter;

    this.mIheMode = this.mReportData.getReportViewerHeader().isIheMode();
    this.mImpressionAlertFeatureSupported = this.mReportData.getReportViewerHeader().isImpressionAlertFeatureSupported();

    // Filtering the headers must come before both maps, because orders are filtered against the
    // keys of the map built from the filtered headers.
    changeToCurrentTimezone();
    filterOrderHeaders();
    this.mOrderHeaderMap = createOrderHeaderMap(this.mReportData.getReportViewerHeader().getOrderHeaderList().getOrderHeaderList());
    filterOrders(this.mOrderHeaderMap.keySet());
    this.mOrderMap = createOrderMap(this.mReportData.getOrderList().getOrderList());
  }

  public boolean isIheMode() {
    return this.mIheMode;
  }

  public boolean isImpressionAlertFeatureSupported() {
    return this.mImpressionAlertFeatureSupported;
  }

  public GartaTro.ReportViewer getReportData() {
    return this.mReportData;
  }

  public Map getOrderMap() {
    return this.mOrderMap;
  }

  public Map getOrderHeaderMap() {
    return this.mOrderHeaderMap;
  }

  /**
   * Matches the accession case-insensitively even in IHE mode, where the map is keyed by PACS key,
   * and returns the first match in map order. A null exam_id matches nothing, so the result is
   * null.
   */
  public OrderHeader findBestMatchingOrderHeader(String exam_id) {
    Collection<OrderHeader> values = this.mOrderHeaderMap.values();
    for (OrderHeader oh : values) {
      if (oh.getAccession().equalsIgnoreCase(exam_id)) {
        return oh;
      }
    }

    return null;
  }

  /**
   * Runs before filtering, so every header is converted in place, including headers the predicate
   * later drops.
   */
  private void changeToCurrentTimezone() {
    Patient p = getReportData().getReportViewerHeader().getPatient();
    p.setBirthDate(DateUtilities.changeToCurrentTimeZone(p.getBirthDate()));

    List ohs = getReportData().getReportViewerHeader().getOrderHeaderList().getOrderHeaderList();
    for (Iterator i = ohs.iterator(); i.hasNext(); ) {
      OrderHeader oh = (OrderHeader)i.next();
      oh.setStudyDate(DateUtilities.changeToCurrentTimeZone(oh.getStudyDate()));
      oh.setStudyDateTime(DateUtilities.changeToCurrentTimeZone(oh.getStudyDateTime()));
      oh.setDictatedStudyDate(DateUtilities.changeToCurrentTimeZone(oh.getDictatedStudyDate()));
    }
  }

  /**
   * For example, headers keyed A and B with orders A, B and C keep orders A and B in their
   * original order.
   */
  private void filterOrders(final Set examIds)
  {
    OrderList orderList = getReportData().getOrderList();
    final List filteredList = new ArrayList();
    for (Iterator i = orderList.getOrderList().iterator(); i.hasNext(); ) {
      Order o = (Order)i.next();
      if (examIds.contains(getExamId(o)))
        filteredList.add(o);
    }
    // The count always follows filteredList's size; the count setter throws.
    OrderList filteredOrderList = new OrderList()
    {
      public int getNumberOfOrders()
      {
        return filteredList.size();
      }

      public void setNumberOfOrders(int numberOfOrders)
      {
        throw new UnsupportedOperationException();
      }

      public List getOrderList()
      {
        return filteredList;
      }
    };
    getReportData().setOrderList(filteredOrderList);
  }

  /**
   * Null entries are skipped; when exam IDs repeat, the last order wins.
   */
  private Map createOrderMap(List orderList)
  {
    Map retval = new LinkedHashMap();
    for (int i = 0; i < orderList.size(); i++) {
      Order o = (Order)orderList.get(i);
      if (o != null)
        retval.put(getExamId(o), o);
    }
    return retval;
  }

  private Map createOrderHeaderMap(List orderHeaderList) {
    Map retval = new LinkedHashMap();
    for (int i = 0; i < orderHeaderList.size(); i++) {
      OrderHeader oh = (OrderHeader)orderHeaderList.get(i);
      if (oh != null)
        retval.put(getExamId(oh), oh);
    }
    return retval;
  }

  private String getExamId(Order o)
  {
    if (this.mIheMode) {
      return o.getPacsKey();
    }
    return o.getAccession();
  }

  private String getExamId(OrderHeader oh)
  {
    if (this.mIheMode) {
      return oh.getPacsKey();
    }
    return oh.getAccession();
  }

  /**
   * CollectionUtils.filter removes the elements for which the predicate is false. It works on a
   * copy, so the original list object is left unchanged.
   */
  private void filterOrderHeaders()
  {
    ReportViewerHeader reportViewerHeader = getReportData().getReportViewerHeader();
    final OrderHeaderList originalOrderHeaderList = reportViewerHeader.getOrderHeaderList();
    final List filteredList = new ArrayList(originalOrderHeaderList.getOrderHeaderList());
    CollectionUtils.filter(filteredList, this.mOrderHeaderFilter);
    OrderHeaderList filteredOrderHeaderList = new OrderHeaderList()
    {
      public int getNumberOfOrderHeaders()
      {
        return filteredList.size();
      }

      public void setNumberOfOrderHeaders(int numberOfOrderHeaders)
      {
        throw new UnsupportedOperationException();
      }

      public List getOrderHeaderList()
      {
        return filteredList;
      }

      // Only the study date label is passed through to the original list; its setter throws.
      public String getStudyDateLabel()
      {
        return originalOrderHeaderList.getStudyDateLabel();
      }

      public void setStudyDateLabel(String studyDateLabel)
      {
        throw new UnsupportedOperationException();
      }
    };
    reportViewerHeader.setOrderHeaderList(filteredOrderHeaderList);
  }
}
