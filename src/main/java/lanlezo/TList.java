/*
 * Growable object array: Items holds the elements, and only the first Count slots are valid.
 * Adding grows the capacity by 16 when it is full; removal shifts later elements down.
 */
package lanlezo;

public class TList {
	  public Object[] Items=null;
	  public int Count=0;
	  int CapCount=0,CapAddCount=16;

	public int add(Object mOBJ) {
	    Object[] buf;
	    // When Count is 0, a fresh 16-slot array replaces Items.
	    if (Count==0) {
	      buf=new Object[CapAddCount];
	      CapCount=CapAddCount;
	    } else if (Count>=CapCount) {
	      CapCount+=CapAddCount;
	      buf=new Object[CapCount];
	      // Only the old capacity is copied, which equals Count here.
	      System.arraycopy(Items,0,buf,0,CapCount-CapAddCount);
	    } else {
	      buf=Items;
	    }
	    buf[Count++]=mOBJ;
	    Items=buf;
	    return Count-1;
	  }
	  public void Insert(int idx, Object mOBJ) {
	    Object[] buf;
	    if (Count==0) {
	      buf=new Object[CapAddCount];
	      CapCount=CapAddCount;
	      Items=buf;
	    } else if (Count>=CapCount) {
	      CapCount+=CapAddCount;
	      buf=new Object[CapCount];
	      System.arraycopy(Items,0,buf,0,CapCount-CapAddCount);
	      Items=buf;
	    }
	    // An index at or past Count appends.
	    if (idx<Count) {
	      System.arraycopy(Items,idx,Items,idx+1,Count-idx);
	      Items[idx]=mOBJ;
	      Count++;
	    } else {
	      Items[Count++]=mOBJ;
	    }
	  }
	  void remove(Object mOBJ) {
	    for (int i=0;i<Count;i++) {
	      // Matching is by reference, and only the first match is removed.
	      if (Items[i]==mOBJ) {
	        for (int k=i;k<Count-1;k++) {
	          Items[k]=Items[k+1];
	        }
	        this.Count--;
	        break;
	      }
	    }
	  }
	  void delete(int i) {
	      for (int k=i;k<Count-1;k++) {
	        Items[k]=Items[k+1];
	      }
	      this.Count--;
	  }
	  int indexof(Object mOBJ) {
		for (int i=0;i<Count;i++) {
			if (Items[i]==mOBJ) {
				return i;
			}
		}
		return -1;
	  }
}
