/*
 * Pairs an untyped data bean, fixed at construction, with a public readState and an optional
 * BaseAudioItem. The item stays null until setItem is called.
 */
package com.obnolio.xiaoxuntong.model.homework.item;

public class MSListItemData {

    private Object dataBean;
    public int readState;
    private BaseAudioItem item;

    public MSListItemData(Object dataBean) {
        this.dataBean = dataBean;
    }

    public Object getDataBean() {
        return dataBean;
    }

    public BaseAudioItem getItem() {
        return item;
    }

    public void setItem(BaseAudioItem item) {
        this.item = item;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }
}
