/*
 * Keeps a growable list of ints in Items, with Count slots in use and capacity growing in steps of
 * CapAddCount.
 */
package lanlezo;

public class TIntList {
	int Items[] = null;
	int Count = 0;
	int CapCount = 0;
	int CapAddCount = 16;

	/**
	 * Returns the new value's index; the first add allocates a fresh array, and later adds grow
	 * the capacity by CapAddCount when it is full.
	 */
	int add(int x) {
		if (Count == 0) {
			Items = new int[CapAddCount];
			CapCount = CapAddCount;
		} else if (Count >= CapCount) {
			int OldCapCount = CapCount;
			CapCount += CapAddCount;
			int ni[] = new int[CapCount];
			System.arraycopy(Items, 0, ni, 0, OldCapCount);
			Items = ni;
		}
		Items[Count++] = x;
		return Count - 1;
	}

	/**
	 * Removes only the first slot equal to x and shifts later items left; if nothing matches, the
	 * list is unchanged.
	 */
	void remove(int x) {
		for (int i = 0; i < Count; i++) {
			if (Items[i] == x) {
				for (int j = i; j < Count - 1; j++) {
					Items[j] = Items[j + 1];
				}
				Count--;
				return;
			}
		}
	}

	void delete(int index) {
		for (int i = index; i < Count - 1; i++) {
			Items[i] = Items[i + 1];
		}
		Count--;
	}

	int indexof(int x) {
		for (int i = 0; i < Count; i++) {
			if (Items[i] == x) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Replaces Items with a zeroed array, so earlier values are lost; e.g. 17 gives a capacity of
	 * 32.
	 */
	void setCount(int maxcount) {
		Count = maxcount;
		CapCount = CapAddCount * ((Count + CapAddCount - 1) / CapAddCount); // 現在の、１ブロック以上のぎりぎりのサイズ
		Items = new int[CapCount];
	}

}
