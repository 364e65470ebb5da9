/*
 * Collects contact addresses into ContactRecords and renders them as one batch item element;
 * addAddress accepts only bare addresses, while addEntry appends any record unchecked.
 */
package MelvaVo;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AddressBatch implements TextSource {
  private final List addresses = Lists.newArrayList();

  public void addAddress(String address) {
    if (XmppAddressUtils.isBareAddress(address)) {
      addEntry(new ContactRecord(address));
    } else {
      throw new IllegalArgumentException("Expected bare address. Got: " + address);
    }
  }

  /**
   * Adds in iteration order; a non-bare or non-String element throws partway through, and the ones
   * before it stay added.
   */
  public void addAddresses(Collection addresses) {
    Iterator iter = addresses.iterator();
    while (iter.hasNext()) {
      addAddress((String) iter.next());
    }
  }

  public List getAddresses() {
    // Returns a fresh copy, so callers cannot change the batch through it.
    return Lists.newArrayList(addresses);
  }

  public void addEntry(ContactRecord rec) {
    addresses.add(rec);
  }

  @Override
  public CharSequence getText() {
    StringBuilder builder = new StringBuilder();
    builder.append("<item type=\"batch\">");
    Iterator iterator = addresses.iterator();
    while (iterator.hasNext()) {
      ContactRecord e = (ContactRecord) iterator.next();
      builder.append(e.getText());
    }
    builder.append("</item>");
    return builder;
  }
}
