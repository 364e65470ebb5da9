package MelvaVo;

import java.util.List;

public interface ItemSource {

    void open();

    void close();

    KeyImageList getSource();

    List getItems();

}
