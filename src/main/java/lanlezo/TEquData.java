/*
 * Builds and solves a linear system for a group of coupled equations, then writes the solution
 * back into shared value objects. CalcRequest enables one equation with its coefficients.
 * AddEquGroupList then gathers the equations and values reachable from it, following values shared
 * between equations and values joined through connectors whose flags match. It runs the program of
 * any equation not yet enabled and keeps that equation only if EnableF is set afterwards.
 * CalcEquation gives each unknown array element a matrix column, fills one row per enabled
 * equation plus sum-to-zero rows for linked groups, and calls Solve; if that fails it retries with
 * one unknown pinned to zero at a time. CheckF and EnableF are per-equation state that CalcRequest
 * clears after the group is solved, and each value's LoadSaveId serves as scratch space during the
 * solve.
 */
package lanlezo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One equation owned by Obj: the values it references, its coefficients, and the flags that drive
 * group gathering.
 */
public class TEquData {

    /**
     * Owner: its applet supplies the value table and the program runner, and its EquDataList and
     * ProgValIdxList resolve the indexes stored here.
     */
    TObj Obj;
    /**
     * CheckF is true while this equation is being gathered or probed, which stops the recursion
     * from visiting it twice; EnableF is true once coefficients are set for the current solve.
     */
    boolean CheckF, EnableF;
    /**
     * Per referenced value: one coefficient, then one index per array level if the value is an
     * array; after all values comes the right-hand side, e.g. scalar a and 2-D array b give {ca,
     * cb, i, j, rhs}.
     */
    double[] Conf;
    /**
     * Number of doubles in Conf.
     */
    int EquArgCount;
    /**
     * The low 24 bits of each entry index ProgValIdxList (offset by one); bit 24 marks the
     * referenced element as one whose linked group gets a sum-to-zero row instead of sharing a
     * column.
     */
    int[] ValIdxList;
    /**
     * Program index passed to the applet's Execute to obtain this equation's coefficients.
     */
    int ProgIdx;

    public TEquData(TObj aObj) {
        Obj = aObj;
        CheckF = false;
        EnableF = false;
        ValIdxList = null;
        EquArgCount = 0;
        Conf = null;
    }
    /**
     * Reads the format: program index, value-index count, the indexes themselves, the argument
     * count, then that many doubles. An IO error goes on to the caller, which stops the load.
     */
    void Load(DataInputStream st) throws IOException {

        try {
            ProgIdx = st.readInt();
            int cnt = st.readInt();
            ValIdxList = new int[cnt];
            for (int i = 0 ; i < cnt ; i++) {
                ValIdxList[i] = st.readInt();
            }
            EquArgCount = st.readInt();
            // With a zero count, Conf keeps the null the constructor gave it.
            if (EquArgCount != 0) {
                Conf = new double[EquArgCount];
                for (int i = 0 ; i < EquArgCount ; i++) {
                    Conf[i] = st.readDouble();
                }
            }
        }
        catch(IOException e) {
            throw e;
        }
    }

    /**
     * With CheckF false, runs the whole gather-and-solve cycle from this equation; with CheckF
     * true, a gather or probe is in progress, so it only records bp and enables this equation for
     * that run to pick up. A non-null bp must hold at least EquArgCount doubles; null means the
     * coefficients must come from running the program.
     */
    void CalcRequest(double[] bp, TList aEquDataList) { 
        if (CheckF == false) {

            if (bp != null) {
                System.arraycopy(bp, 0, Conf, 0, EquArgCount);
            }
             
            TList aValList = new TList();
            TList aEquList = new TList();

            // Enabling before the gather keeps AddEquGroupList from running this equation's own
            // program.
            if (bp != null) {
                EnableF = true;
            }
            AddEquGroupList(aEquList, aValList);

            CalcEquation(aEquList, aValList);

            // Clearing both flags on every gathered equation makes the next request run their
            // programs again.
            for (int i = 0 ; i < aEquList.Count ; i++) {
                TEquData pEquData = (TEquData) aEquList.Items[i];
                pEquData.CheckF = false;
                pEquData.EnableF = false;
            }
            // Each gathered equation has now been solved, so it is removed from the caller's list.
            if (aEquDataList != null) {
                for (int i = 0 ; i < aEquList.Count ; i++) {
                    aEquDataList.remove(aEquList.Items[i]);
                }
            }

            aValList = null;
            aEquList = null;
        }
        else {
            EnableF = true;

            if (bp != null) {
                System.arraycopy(bp, 0, Conf, 0, EquArgCount);
            }
        }
    }

    /**
     * Depth-first gather: adds this equation, then each qualifying value it references, then every
     * equation reachable through those values or through their connectors.
     */
    void AddEquGroupList(TList aEquList, TList aValList) {

        CheckF = true;
        // An equation that is still not enabled after its program runs is left out, and CheckF is
        // reset so a later visit can try again.
        if (EnableF == false) {
            Obj.applet.Execute(Obj, ProgIdx);
            if (EnableF == false) {
                // 実行したが、EnableFがたたない...
                CheckF = false;
                return;
            }
        }

        aEquList.add(this);
        for (int i = 0 ; i < ValIdxList.length ; i++) {
            // Masks off the bit-24 marker to get the plain index.
            int vidx = ValIdxList[i] & 0x00FFFFFF;
            TValData pValData = Obj.applet.ValDataTbl[Obj.ProgValIdxList[vidx + 1]];
            // Takes only values with bit 0x01 set and bit 0x80 clear; bak keeps the flags from
            // before marking, so the connector walk joins only values whose flags equal this
            // value's unmarked flags.
            if ((pValData.Flags & 0x81) == 0x01) {
                byte bak = pValData.Flags;
                pValData.Flags |= Def.VALFLAGS_CHECKED;
                aValList.add(pValData);

                // Pulls in every other equation that shares this value.
                for (int j = 0 ; j < pValData.EquDataIdxList.length ; j++) {
                    int eidx = pValData.EquDataIdxList[j];
                    TEquData pEquData = Obj.EquDataList[eidx];
                    if (pEquData.CheckF == false) {
                        // 他の方程式からコールバック
                        pEquData.AddEquGroupList(aEquList, aValList);
                    }
                }
                // aPrevList is seeded with this value's own connector so the walk does not lead
                // straight back to it.
                if (pValData.ConnectorIdx != -1) {
                    TList aPrevList = new TList();
                    TConnector pConnector = pValData.obj.ConnectorList[pValData.ConnectorIdx];
                    aPrevList.add(pConnector);
                    if (pConnector.LinkedList != null) {
                        for (int j = 0 ; j < pConnector.LinkedList.Count ; j++) {
                            TConnector pTmp = (TConnector) pConnector.LinkedList.Items[j];
                            AddEquGroupListFromConnector(pTmp, aEquList, bak, aValList, aPrevList);
                        }
                    }
                    aPrevList = null;
                }
            }
        }
    }

    /**
     * Walks one connector for AddEquGroupList, recording it in aPrevList as visited so cycles in
     * the link graph end.
     */
    void AddEquGroupListFromConnector(TConnector aConnector, TList aEquList, byte bak, TList aValList, TList aPrevList) {

        aPrevList.add(aConnector);

        TObj pObj = aConnector.Obj;
        // A connector without a value is a pass-through: the walk goes on through the object's
        // other valueless connectors that have links and have not been seen, so chains of plain
        // joints are crossed.
        if (aConnector.ValIdx == -1) {
            // Valを持っていない・・・

            for (int i = 0 ; i < pObj.ConnectorList.length ; i++) {
                TConnector pConnector2 = pObj.ConnectorList[i];
                if (aPrevList.indexof(pConnector2) != -1) {
                    // 前にみたつながり
                    continue;
                }
                if (pConnector2.ValIdx != -1) {
                    // 値があるからやらない（値を辿るだけ）
                    continue;
                }
                if (pConnector2.LinkedList == null) {
                    // なにもつながっていない
                    continue;
                }

                for (int j = 0 ; j < pConnector2.LinkedList.Count ; j++) {
                    TConnector pTmp = (TConnector) pConnector2.LinkedList.Items[j];
                    if (aPrevList.indexof(pTmp) == -1) {
                        // ここにもつながっています
                        AddEquGroupListFromConnector(pTmp, aEquList, bak, aValList, aPrevList);
                    }
                }
            }
            return;
        }

        TValData pValData = pObj.applet.ValDataTbl[pObj.ProgValIdxList[aConnector.ValIdx + 1]];

        // Only a value whose flags equal bak is joined, marked and searched for further equations.
        if (pValData.Flags == bak) {
            pValData.Flags |= Def.VALFLAGS_CHECKED;
            aValList.add(pValData);

            for (int j = 0 ; j < pValData.EquDataIdxList.length ; j++) {
                int eidx = pValData.EquDataIdxList[j];
                TEquData pEquData = pObj.EquDataList[eidx];
                if (pEquData.CheckF == false) {
                    // 他の方程式からコールバック
                    pEquData.AddEquGroupList(aEquList, aValList);
                }
            }
        }

        // Links are followed even when the value was not joined, so the walk can pass through it.
        if (aConnector.LinkedList != null) {
            for (int j = 0 ; j < aConnector.LinkedList.Count ; j++) {
                TConnector pTmp = (TConnector) aConnector.LinkedList.Items[j];
                if (aPrevList.indexof(pTmp) == -1) {
                    // ここにもつながっています
                    AddEquGroupListFromConnector(pTmp, aEquList, bak, aValList, aPrevList);
                }
            }
        }

    }

    /**
     * Same walk as AddEquGroupListFromConnector, but it adds matching values to aValList (the
     * linked table) and tags each one's LoadSaveId with 0x8000 plus validx, the base value's
     * position; it sets no flags.
     */
    void AddLinkedValTbl(TConnector aConnector, TList aValList, byte bak, int validx, TList aPrevList) {

        aPrevList.add(aConnector);

        TObj pObj = aConnector.Obj;
        if (aConnector.ValIdx == -1) {
            // Valを持っていない・・・

            for (int i = 0 ; i < pObj.ConnectorList.length ; i++) {
                TConnector pConnector2 = pObj.ConnectorList[i];
                if (aPrevList.indexof(pConnector2) != -1) {
                    // 前にみたつながり
                    continue;
                }
                if (pConnector2.ValIdx != -1) {
                    // 値があるからやらない（値を辿るだけ）
                    continue;
                }
                if (pConnector2.LinkedList == null) {
                    // なにもつながっていない
                    continue;
                }

                for (int j = 0 ; j < pConnector2.LinkedList.Count ; j++) {
                    TConnector pTmp = (TConnector) pConnector2.LinkedList.Items[j];
                    if (aPrevList.indexof(pTmp) == -1) {
                        // ここにもつながっています
                        AddLinkedValTbl(pTmp, aValList, bak, validx, aPrevList);
                    }
                }
            }
            return;
        }

        TValData pValData = pObj.applet.ValDataTbl[pObj.ProgValIdxList[aConnector.ValIdx + 1]];

        if (pValData.Flags == bak) {
            aValList.add(pValData);
            pValData.LoadSaveId = 0x8000 | validx;
        }

        if (aConnector.LinkedList != null) {
            for (int j = 0 ; j < aConnector.LinkedList.Count ; j++) {
                TConnector pTmp = (TConnector) aConnector.LinkedList.Items[j];
                if (aPrevList.indexof(pTmp) == -1) {
                    // ここにもつながっています
                    AddLinkedValTbl(pTmp, aValList, bak, validx, aPrevList);
                }
            }
        }
    }

    /**
     * Solves the gathered group as one linear system and writes the results into the values;
     * unknown elements that share a column are forced equal.
     */
    void CalcEquation(TList aEquList, TList aValList) {
        
        int i, j, k, l;

        // Paired with ResetLockWait on both the success path and the error path.
        Obj.applet.SetLockWait();

        // 位相幾何学を使用して対応するValを辿る
        TList aLinkedTbl = new TList();   // 連結されたValのグループをnullで区切って並べる
        // The leading null bounds the first group the same way the separators bound the rest.
        aLinkedTbl.add(null);
        // Clearing the checked flag restores the unmarked flags so they can be compared with bak;
        // LoadSaveId briefly holds each value's position.
        for (i = 0 ; i < aValList.Count ; i++) {
            TValData pValData = (TValData) aValList.Items[i];
            pValData.Flags &= ~Def.VALFLAGS_CHECKED;
            pValData.LoadSaveId = i;
        }
        for (i = 0 ; i < aValList.Count ; i++) {
            TValData pValData = (TValData) aValList.Items[i];
            // Skips values that an earlier base's walk has already tagged as linked.
            if ((pValData.LoadSaveId & 0xFFFF8000) != 0) {
                // すでに検査済み
                continue;
            }
            byte bak = pValData.Flags;
            if (pValData.ConnectorIdx != -1) {
                TList aPrevList = new TList();
                TConnector pConnector = pValData.obj.ConnectorList[pValData.ConnectorIdx];
                // tidx shows whether the walk added anything; if it did, the base is appended and
                // a null closes the group.
                int tidx = aLinkedTbl.Count;
                aPrevList.add(pConnector);
                AddLinkedValTbl(pConnector, aLinkedTbl, bak, i, aPrevList);
                aPrevList = null;
                if (tidx != aLinkedTbl.Count) {
                    aLinkedTbl.add(pValData);
                    aLinkedTbl.add(null);
                }
            }
            // Keeps only the low 15 bits, so an untagged base holds its own position even if its
            // own walk tagged it.
            pValData.LoadSaveId &= 0x00007FFF;
        }

        // Tbl作成
        TList aMasterTbl = new TList();

        int bidx = 0;
        int ecount = 0;
        // ecount is the total element count, i.e. the number of candidate unknowns.
        for (i = 0 ; i < aValList.Count ; i++) {
            TValData pValData = (TValData) aValList.Items[i];
            ecount += pValData.TotalArrayCount;
        }
        int[] aIdxTbl = new int[ecount];
        // Repacks LoadSaveId: the low 15 bits hold the start offset of this value's elements in
        // aMasterTbl, bit 15 the linked marker, and bits 16 and up the base's start offset once
        // the base has been visited in this loop.
        for (i = 0 ; i < aValList.Count ; i++) {
            TValData pValData = (TValData) aValList.Items[i];
            if ((pValData.LoadSaveId & 0x8000) != 0) {
                // 連結されている項目で指定されている
                TValData pValData2 = (TValData) aValList.Items[pValData.LoadSaveId & 0x7fff];
                // ループにはならないはず
                pValData.LoadSaveId |= (pValData2.LoadSaveId & 0x7fff) << 16;
            }

            // E.g. values with 1, 3 and 2 elements get start offsets 0, 1 and 4.
            pValData.LoadSaveId &= 0xffff8000;
            pValData.LoadSaveId += bidx;

            // aMasterTbl gets one entry per element, and aIdxTbl the element's index inside its
            // value; bit 24 of aIdxTbl is set by the next pass.
            for (k = 0 ; k < pValData.TotalArrayCount ; k++) {
                aMasterTbl.add(pValData);
                aIdxTbl[bidx++] = k;
            }
        }

        // 一度テーブルを全検査して、接続状態項目にチェックをつける
        int aLinkCount = 0;

        // First pass over the equations only marks bit-24 elements; the coefficient is skipped by
        // the increment below.
        for (i = 0 ; i < aEquList.Count ; i++) {
            TEquData pEquData = (TEquData) aEquList.Items[i];
            if (pEquData.EnableF == false) {
                // 利用しないものはスキップ
                continue;
            }
            int aConfIdx = 0;
            for (j = 0 ; j < pEquData.ValIdxList.length ; j++) {
                int vidx = pEquData.ValIdxList[j];
                TValData pValData = Obj.applet.ValDataTbl[pEquData.Obj.ProgValIdxList[(vidx & 0x00FFFFFF) + 1]];
                int cidx = pValData.LoadSaveId & 0x7fff;
                aConfIdx++;
                if (pValData.ArrayLevel != 0) {
                    // Row-major flattening: with ArrayCount {3,4} and indices 2, 1 it gives 2*4+1
                    // = 9, then it is clamped into 0..TotalArrayCount-1.
                    int pos = (int) pEquData.Conf[aConfIdx++];
                    for (k = 1 ; k < pValData.ArrayLevel ; k++) {
                        pos = (int) (pos * pValData.ArrayCount[k] + pEquData.Conf[aConfIdx++]);
                    }
                    if (pos < 0) {
                        pos = 0;
                    }
                    if (pos >= pValData.TotalArrayCount) {
                        pos = pValData.TotalArrayCount - 1;
                    }
                    cidx += pos;
                }
                if ((vidx & (1 << 24)) != 0) {
                    aIdxTbl[cidx] |= 0x01000000;
                    // aLinkCount bounds the number of sum rows added later.
                    aLinkCount++;
                }
            }
        }

        // ベースとなるValListから辿って、各要素に未知数の列番号を割り当てる
        // 連結されていてチェックのないものは、連結先と同じ列を使う

        TIntList aEquIdxTbl = new TIntList();
        TIntList aEqvTbl = new TIntList();   // 配列を持っていた場合は、非常に事態がややこしい
        // aEqvTbl maps each element to its matrix column.
        aEqvTbl.setCount(aMasterTbl.Count);
        for (i = 0 ; i < aMasterTbl.Count ; i++) {
            TValData pValData = (TValData) aMasterTbl.Items[i];

            // A linked element without bit 24 reuses the column of the element at the same index
            // in its base; every other element gets a new column from aEquIdxTbl, which records
            // the element each column stands for.
            if ((((pValData.LoadSaveId) & 0x00008000) != 0) && ((aIdxTbl[i] & 0x01000000) == 0)) {
                int ofsidx = (pValData.LoadSaveId >> 16) + (aIdxTbl[i] & 0x00FFFFFF);
                aEqvTbl.Items[i] = aEqvTbl.Items[ofsidx];
            }
            else {
                aEqvTbl.Items[i] = aEquIdxTbl.add(i);
            }
        }

        // 行列の大きさを決める
        int dcount = aEquIdxTbl.Count + 1;
        // Rows: one per equation, one per bit-24 element, one per possibly unused column, plus
        // room for Solve's scratch and solution rows; the last row, lidx, records which columns
        // already have a sum row.
        int decount = aEquList.Count + aLinkCount + dcount + 1;
        if (decount <= dcount) {
            decount = dcount + 1;       // 最終行は代入行
        }
        // dsrc2 keeps a copy, because Solve overwrites the matrix in place.
        double[] dsrc = new double[dcount * decount];
        double[] dsrc2 = new double[dcount * decount];
        for (i = 0 ; i < dsrc.length ; i++) {
            dsrc[i] = 0;
        }

        int lidx = decount - 1;
        int didx = 0;
        // Each enabled equation fills one row; coefficients are added with +=, so a column
        // referenced twice gets their sum.
        for (i = 0 ; i < aEquList.Count ; i++) {
            TEquData pEquData = (TEquData) aEquList.Items[i];
            if (pEquData.EnableF == false) {
                // 利用しないものはスキップ
                continue;
            }
            int aConfIdx = 0;
            for (j = 0 ; j < pEquData.ValIdxList.length ; j++) {
                int vidx = pEquData.ValIdxList[j] & 0x00FFFFFF;
                TValData pValData = Obj.applet.ValDataTbl[pEquData.Obj.ProgValIdxList[vidx + 1]];
                int cidx = pValData.LoadSaveId & 0x7fff;
                double eqv = pEquData.Conf[aConfIdx++];
                if (pValData.ArrayLevel != 0) {
                    int pos = (int) pEquData.Conf[aConfIdx++];
                    for (k = 1 ; k < pValData.ArrayLevel ; k++) {
                        pos = (int) (pos * pValData.ArrayCount[k] + pEquData.Conf[aConfIdx++]);
                    }
                    if (pos < 0) {
                        pos = 0;
                    }
                    if (pos >= pValData.TotalArrayCount) {
                        pos = pValData.TotalArrayCount - 1;
                    }
                    cidx += pos;
                }
                dsrc[didx * dcount + aEqvTbl.Items[cidx]] += eqv;
            }
            // The right-hand side is the Conf entry after the last value's indexes.
            dsrc[didx * dcount + dcount - 1] = pEquData.Conf[aConfIdx++];
            didx++;
        }
        for (i = 0 ; i < aMasterTbl.Count ; i++) {
            if ((aIdxTbl[i] & 0x01000000) != 0) {
                TValData pValData = (TValData) aMasterTbl.Items[i];
                k = aIdxTbl[i] & 0x00ffffff;
                int eaddr = aEqvTbl.Items[(pValData.LoadSaveId & 0x7fff) + k];
                // A zero in row lidx means no sum row covers this column yet.
                if (dsrc[lidx * dcount + eaddr] == 0) {
                    // For a value in a linked group, the group's bounds are found by scanning back
                    // and forward to the null separators; one row with right-hand side 0 then gets
                    // 1.0 in that element's column for every member, so the members sum to zero,
                    // and lidx marks those columns so the other members add no duplicate row.
                    int oidx = aLinkedTbl.indexof(pValData);
                    if (oidx != -1) {
                        // これは入っています
                        int jmin = oidx;
                        for (j = oidx ; j > 0 ; j--) {
                            if (aLinkedTbl.Items[j - 1] == null) {
                                break;
                            }
                            jmin--;
                        }
                        for ( ; oidx > 0 ; oidx++) {
                            if (aLinkedTbl.Items[oidx] == null) {
                                break;
                            }
                        }
                        for (j = jmin ; j < oidx ; j++) {
                            pValData = (TValData) aLinkedTbl.Items[j];
                            l = (pValData.LoadSaveId & 0x7fff) + k;
                            eaddr = aEqvTbl.Items[l];

                            dsrc[didx * dcount + eaddr] = 1.0;
                            dsrc[lidx * dcount + eaddr] = 1.0;
                        }
                        didx++;
                    }
                    else {
                        // A value outside any group gets a row that pins its element to zero.
                        dsrc[didx * dcount + eaddr] = 1.0;
                        dsrc[lidx * dcount + eaddr] = 1.0;
                        didx++;
                    }
                }
            }
        }

        // 多重定義している式を消す
        for (i = 0 ; i < didx ; i++) {
            for (k = i + 1 ; k < didx ; k++) {
                double fst = 0;
                for (j = 0 ; j < dcount ; j++) {
                    double dd1 = dsrc[dcount * i + j];
                    double dd2 = dsrc[dcount * k + j];
                    if (dd1 == 0) {
                        if (dd2 != 0) {
                            fst = 0;
                            break;
                        }
                        continue;
                    }
                    if (dd2 == 0) {
                        fst = 0;
                        break;
                    }
                    if (fst == 0) {
                        fst = dd1 / dd2;
                        continue;
                    }
                    // The tolerance scales with the ratio found at the first nonzero pair.
                    if (Math.abs(dd1 - fst * dd2) > 1E-10 * fst) {
                        // 違うので抜ける
                        fst = 0;
                        break;
                    }
                }
                if (fst != 0) {
                    // 前に詰める
                    if (k + 1 < didx) {
                        // Shifts the later rows up over row k, zeroes the freed last row, and
                        // steps k back so the row moved into k is checked too.
                        System.arraycopy(dsrc, dcount * (k + 1), dsrc, dcount * k, dcount * (didx - (k + 1)));
                    }
                    didx--;
                    k--;
                    for (j = 0 ; j < dcount ; j++) {
                        dsrc[dcount * didx + j] = 0;
                    }
                }
            }
        }

        // いらない変数は単指定を設定する
        for (i = 0 ; i < dcount - 1 ; i++) {
            for (j = 0 ; j < didx ; j++) {
                if (dsrc[dcount * j + i] != 0) {
                    break;
                }
            }
            if (j == didx) {
                for (k = 0 ; k < dcount ; k++) {
                    dsrc[didx * dcount + k] = 0;
                }
                dsrc[didx * dcount + i] = 1.0;
                // 1つ追加終了
                didx++;
            }
        }

        System.arraycopy(dsrc, 0, dsrc2, 0, dcount * didx);

        // Solve returns 0 when solved, -1 when a pivot is too small (too few equations), and 1
        // when the system is inconsistent.
        int rt = Solve(dsrc, dcount, didx);
        if (rt != 0) {
            // なにかエラーが発生したときは、エラーテーブルを生成して代入を進めていく

            double[] aErrTbl = new double[dcount - 1];
            System.arraycopy(dsrc2, 0, dsrc, 0, dcount * didx);

            for (i = 0 ; i < dcount - 1 ; i++) {
                int eidx = aEquIdxTbl.Items[i];
                TValData pValData = (TValData) aMasterTbl.Items[eidx];
                k = aIdxTbl[eidx] & 0x00FFFFFF;
                aErrTbl[i] = Math.abs(pValData.dDatap[k]);
                if ((aIdxTbl[eidx] & 0x01000000) != 0) {
                    aErrTbl[i] = 1E+100;
                }
            }

            // Reserves one extra row for the pin.
            didx++;
            for ( ; ; ) {

                // Picks the smallest score, with ties going to the lowest column: for current
                // values 3, 0.5 and -2 it tries 0.5 first, then -2, then 3; it stops once every
                // score is the sentinel.
                double dd = 1E+100;
                int md = 0;

                for (i = 0 ; i < dcount - 1 ; i++) {
                    if (aErrTbl[i] < dd) {
                        dd = aErrTbl[i];
                        md = i;
                    }
                }
                if (dd == 1E+100) {
                    // FINISH!!
                    break;
                }

                aErrTbl[md] = 1E+100;

                // The previous pin is overwritten, so only one column is pinned at a time.
                for (i = 0 ; i < dcount ; i++) {
                    dsrc[dcount * (didx - 1) + i] = 0;
                }
                dsrc[(didx - 1) * dcount + md] = 1.0;

                System.arraycopy(dsrc, 0, dsrc2, 0, dcount * didx);

                rt = Solve(dsrc, dcount, didx);
                if (rt == 0) {
                    break;
                }

                // Restores the unsolved matrix for the next try.
                System.arraycopy(dsrc2, 0, dsrc, 0, dcount * didx);
            }
        }

        // The solution is in row didx, indexed by each element's column.
        if (rt == 0) {
            // 代入する
            for (i = 0 ; i < aValList.Count ; i++) {
                TValData pValData = (TValData) aValList.Items[i];
                int cidx = pValData.LoadSaveId & 0x7fff;
                boolean f2 = false;
                for (j = 0 ; j < pValData.TotalArrayCount ; j++) {
                    int addr = aEqvTbl.Items[cidx + j];
                    if (pValData.dDatap[j] != dsrc[didx * dcount + addr]) {
                        f2 = true;
                    }
                    pValData.dDatap[j] = dsrc[didx * dcount + addr];
                }
                // Values with no changed element are nulled so that only changed values are
                // executed.
                if (f2 == false) {
                    aValList.Items[i] = null;
                }
            }
            // The lock is released before the Exec calls.
            Obj.applet.ResetLockWait();

            // 実行する
            for (i = 0 ; i < aValList.Count ; i++) {
                TValData pValData = (TValData) aValList.Items[i];
                if (pValData != null) {
                    pValData.Exec();
                }
            }
            return;
        }
        else if (rt == -1) {
            // 式が不足
            Obj.applet.Print(null, "方程式計算エラー (式が不足しています)");
        }
        else if (rt == 1) {
            // 解なし
            Obj.applet.Print(null, "方程式計算エラー (式に矛盾があります)");
        }
        else {
            // 入力エラー
            Obj.applet.Print(null, "方程式計算エラー");
        }
        // On error a message is printed and no value is written.
        Obj.applet.ResetLockWait();
    }


    /**
     * Gaussian elimination with partial pivoting on size_y rows of size_x entries, the last entry
     * in each row being the right-hand side. Row size_y serves as swap scratch and then receives
     * the solution, so the matrix needs at least (size_y+1)*size_x entries.
     */
    int Solve(double[] matrix, int size_x, int size_y) {
        // ピボット係数
        double err;

        // top is 1E-10 times the largest pivot so far, and a pivot no larger fails: after a first
        // pivot of 5, top is 5E-10, so a later pivot of 1E-12 returns -1.
        double top = 0;
        int row = 0;
        for (int i = 0 ; i < size_x - 1 ; i++) {

            double dp = 0;
            // With fewer rows than columns this scan is empty, dp stays 0 and the call returns -1.
            for (int j = i ; j < size_y ; j++) {
                if (Math.abs(matrix[j * size_x + i]) > dp) {
                    dp = Math.abs(matrix[j * size_x + i]);
                    row = j;
                }
            }

            if (dp <= top) {
                return -1;
            }

            if (dp * 1E-10 > top) {
                top = dp * 1E-10;
            }

            // Rows are swapped through the scratch row size_y.
            if (i != row) {
                // 交換する
                System.arraycopy(matrix, i * size_x, matrix, size_y * size_x, size_x);
                System.arraycopy(matrix, row * size_x, matrix, i * size_x, size_x);
                System.arraycopy(matrix, size_y * size_x, matrix, row * size_x, size_x);
            }

            err = matrix[i * size_x + i];
            // Clears column i below the pivot.
            for (int j = i + 1 ; j < size_y ; j++) {
                if (matrix[j * size_x + i] != 0) {
                    dp = matrix[j * size_x + i] / err;
                    for (int k = i + 1 ; k < size_x ; k++) {
                        matrix[j * size_x + k] -= dp * matrix[i * size_x + k];
                    }
                    matrix[j * size_x + i] = 0;
                }
            }
        }

        // Back substitution into row size_y; a diagonal of 1E-100 or less gives 0 for that
        // unknown.
        for (int i = size_x - 2 ; i >= 0 ; i--) {
            // i = 値の場所の解を求める
            err = 0;
            if (Math.abs(matrix[i * size_x + i]) > 1E-100) {
                err = matrix[i * size_x + size_x - 1];
                for (int k = i + 1 ; k < size_x - 1 ; k++) {
                    err -= matrix[i * size_x + k] * matrix[size_y * size_x + k];
                }
                err /= matrix[i * size_x + i];
            }
            matrix[size_y * size_x + i] = err;
        }

        // Every row whose coefficients have vanished, including the extra rows left after
        // elimination, must have a right-hand side near zero; otherwise the call returns 1.
        for (int j = 0 ; j < size_y ; j++) {
            // 矛盾チェック
            int i;
            double dp = 0;
            for (i = 0 ; i < size_x - 1 ; i++) {
                dp += Math.abs(matrix[j * size_x + i]);
            }
            if (dp < 1E-10) {
                if (Math.abs(matrix[j * size_x + size_x - 1]) > 1E-10) {
                    return 1;
                }
            }
        }

        return 0;
    }


    /**
     * Checks whether running the program enables this equation, without keeping it enabled.
     */
    boolean IsEnable() {
        if (EnableF != false) {
            return true;     // すでに展開されている
        }

        // CheckF is saved and set, so a CalcRequest made during the run takes its record-only
        // branch; both flags are restored afterwards.
        boolean f2 = CheckF;
        CheckF = true;
        Obj.applet.Execute(Obj, ProgIdx);
        boolean f = EnableF;
        EnableF = false;
        CheckF = f2;
        return f;
    }

}
