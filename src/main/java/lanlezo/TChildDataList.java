/*
 * Holds a fixed-size TChildData array whose slots are each filled with a new instance, so none
 * start null.
 */
package lanlezo;

class TChildDataList {
    int Count;
    TChildData[] Items;

    TChildDataList(int count) {
        Count = count;
        Items = new TChildData[Count];
        for (int i = 0; i < Count; i += 1) {
            Items[i] = new TChildData();
        }
    }
} /* TChildDataList */


/* end of TChildDataList.java */
