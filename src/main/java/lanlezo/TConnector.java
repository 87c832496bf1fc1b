/*
 * Connectors are the link points of an object (TObj), each with a local position and a matching
 * absolute position. Connectors link in both directions, and values travel over them: a search
 * walks linked connectors and the mid connectors of the same object (ValIdx -1) to find the first
 * value, and a flood writes one value across the same graph. Moving one connector can drag locked
 * partners with it, or translate, rotate and rescale its own object around a single locked pivot.
 * The bits of Obj.SkipUpDateLink are set around these calls so that moves started by one connector
 * do not echo back through its partners.
 */
package lanlezo;

import java.io.DataInputStream;
import java.io.IOException;

//
// コネクタ
//
public class TConnector
{
	/**
	 * Scaled by the object's magnification in UpDatePxPy and MoveReq, so these are unit offsets,
	 * not pixels.
	 */
	double      x,y;			// ＯＢＪサイズでの位置
	/**
	 * Recomputed from x, y and the object's transform; UpDate compares these values across objects
	 * to find overlaps.
	 */
	double      px,py;          // ＯＢＪ座標系での絶対位置
	/**
	 * Summed with the other connector's r in UpDate to give the link distance.
	 */
	int         r;              // 繋がりを認識する範囲
	/**
	 * MoveReq counts any non-zero value as a lock, while SendMove, EndMove and UpDate drag a
	 * connector only when this is exactly 1.
	 */
	byte        LockMode;       // 絶対位置をロック
	 
	TObj        Obj;            // このコネクタが所属するＯＢＪ
	/**
	 * Otherwise it is an index into Obj.ProgValIdxList, offset by one, that selects this
	 * connector's value in ValDataTbl.
	 */
	int         ValIdx;         //  -1:MidConnector
	/**
	 * Null when there are no links; DeleteLink puts it back to null when the last link goes.
	 */
	TList       LinkedList;     // リンクしているコネクタ

	int LoadSaveId;

	public TConnector(){
	    LockMode = 0;
	    ValIdx = -1;
	    LinkedList = null;
		px = py = 0;
	}

//
// Save/Load
//
	void Load(TObj obj, DataInputStream dis) throws IOException{
		// Links are stored as indices into the applet's shared ConnectorTbl; an empty slot gets a
		// new connector, so every link to index n shares one instance with the table.
		try {
			int sz;
			
			Obj = obj;
			x = dis.readDouble();      	    	  // ＯＢＪサイズでの位置
			y = dis.readDouble();      	      // ＯＢＪサイズでの位置
			px = dis.readDouble();            // ＯＢＪ座標系での絶対位置
			py = dis.readDouble();            // ＯＢＪ座標系での絶対位置
			r = dis.readInt();                // 繋がりを認識す範囲           
			LockMode = dis.readByte();        // 絶対位置をロック             
			ValIdx = dis.readInt();           //  -1:MidConnector            
			
			sz = dis.readInt();
			// A count of zero leaves LinkedList as it was before the load.
			if (sz != 0){
			    LinkedList = new TList();
			    for (int i = 0; i < sz; i++){
					int n;
					n = dis.readInt();
					if (Obj.applet.ConnectorTbl[n] == null){
			    	    Obj.applet.ConnectorTbl[n] = new TConnector();
					}	
				 	LinkedList.add(Obj.applet.ConnectorTbl[n]);
			   }
			}	    
		}catch(IOException e){
			throw e;
		}
	}	

	/**
	 * Equation requests from every unlink are collected in l and run only after all links are
	 * gone; CalcRequest receives l, so the drain loop also runs anything it appends.
	 */
	void DeleteAllLink(){
	    int i;
	    TList l = null;

	    if (LinkedList != null){
            // Runs from the end so that deleting index i does not shift the entries still to
            // visit.
            i = LinkedList.Count - 1;
            l = new TList();
            for (; i >= 0; i--){
                DeleteLink(i, l);
            }
            while (l.Count > 0){
                TEquData equ = (TEquData)l.Items[0];
                l.delete(0);
                if (equ.IsEnable()){
                    equ.CalcRequest(null, l);
                }
            }
            l = null;
	    }
	}	
	 
	/**
	 * The partner's matching link is removed by a recursive call, which stops there because this
	 * side is already gone. The first reachable value before and after the cut decides what to
	 * propagate; with l given, locator equations are queued for the caller instead of run.
	 */
	void DeleteLink(int idx, TList l){
	 	TConnector con;
	 	TValData  vp1,vp2;
	 	 	
	 // 変化前の値を求める
	    vp1 = SearchLinked1stValData(new TList());

	 // 双方向になっているかみる
	    con = (TConnector)LinkedList.Items[idx];
	    LinkedList.delete(idx);
	    if (LinkedList.Count == 0) LinkedList = null;
	    if (con.LinkedList != null){
	    	// The removed value of idx is no longer needed, so it is reused for the partner's
	    	// index.
	    	if ((idx = con.LinkedList.indexof(this)) != -1){
            	con.DeleteLink(idx, l);
	 		}
	    }
	    
	 // 変化後の値を求める
	    if (vp1 != null){
            vp2 = SearchLinked1stValData(new TList());
    	}else{
    	    vp2 = null;
    	}

	 // 変化を伝える
	    if (vp2 != null){
	        // Only the first enabled equation in EquDataIdxList is requested, because of the
	        // break.
	        if ((vp2.Flags & 1) != 0){
    	 	 // ロケータの場合、読んで、演算再実行要求
	            if (vp2.EquDataIdxList != null){
                	TEquData equ; int n;
                	for (n = 0; n < vp2.EquDataIdxList.length; n++){
                    	idx = vp2.EquDataIdxList[n];
                    	equ = vp2.obj.EquDataList[idx];
						if (equ.IsEnable()){
                	    	if (l == null){
                        	    equ.CalcRequest(null, null);
                	        }else{
                    	        l.add(equ);
						   }
						   break;
						}   
                	}
            	}
	        }else{
	           // The value is compared by reference, so nothing is sent when the same value object
	           // is still reachable.
	           if (vp1 != vp2 ) SendData(vp2, new TList());	
             }
	    }else if (vp1 != null){
	        if ((vp1.Flags & 1) != 0){
    	 	 // ロケータの場合、演算再実行要求
	            if (vp1.EquDataIdxList != null){
                	TEquData equ; int n;
                	for (n = 0; n < vp1.EquDataIdxList.length; n++){
                    	idx = vp1.EquDataIdxList[n];
                    	equ = vp1.obj.EquDataList[idx];
						if (equ.IsEnable()){
							if (l == null){
	                	        equ.CalcRequest(null, null);
                	    	}else{
                    	    	l.add(equ);
            		       }
						   break;
 						}
                	}
            	}
	      }else{
	          // Sending null clears every non-locator value still reachable from this side.
	          SendData(null, new TList());
         }
	    }
	}
	 
	/**
	 * If the partner lacks the reverse link, it is added through con.AddLink(this, l), which then
	 * does the propagation itself; the early return stops it from running twice. For example,
	 * A.AddLink(B) adds B, then B.AddLink(A) adds A, sees B in A's list, and propagates.
	 */
	void AddLink(TConnector con, TList l){
	 	TValData vp2;
	 	
	 // 変化前の値を求める
	    SearchLinked1stValData(new TList());
	 
	 // リンクを追加
	    if (LinkedList == null) LinkedList = new TList();
	    LinkedList.add(con);
 	 // 双方向になっているかみる
 	    if ((con.LinkedList == null) || (con.LinkedList.indexof(this) == -1)){
       		con.AddLink(this,l);
       	    return;
        }

     // 変化後の値を求める
        vp2 = SearchLinked1stValData(new TList());

     // 変化を伝える
        if (vp2 != null){
            if ((vp2.Flags & 1) != 0){
    	     // ロケータの場合、繋がった場合、演算実行
                if (vp2.EquDataIdxList != null){
                    TEquData equ; int n;
                    for (n = 0; n < vp2.EquDataIdxList.length; n++){
                        int idx = vp2.EquDataIdxList[n];                
                        equ = vp2.obj.EquDataList[idx];
					    if (equ.IsEnable()){
						    if (l == null){
                	            equ.CalcRequest(null, null);
                	        }else{
                    	        l.add(equ);
            		       }
						    break;
 					    }
                    }
                }
            }else SendData(vp2, new TList());	
        }
	}

//
//  値を求める
//	
	TValData SearchLinked1stValData(TList ObjList)
	{
	    // Depth-first search; ObjList holds every connector already visited, so cycles end. An own
	    // value is returned only when Flags has bit 1 or 2 set; otherwise the search goes on
	    // through the links. Returns null when nothing is found.
	    TValData valData;
	    TConnector con;
	    
	    ObjList.add(this);
	    if (ValIdx != -1){
            valData = Obj.applet.ValDataTbl[Obj.ProgValIdxList[ValIdx + 1]];
			if ((valData.Flags & 3) != 0) return valData;
	    }else{
            // A mid connector first searches the object's other mid connectors, so a value can
            // pass through the object.
            for (int i = 0; i < Obj.ConnectorList.length; i++){
                con = Obj.ConnectorList[i];
                if (ObjList.indexof(con) != -1) continue;
                if (con.ValIdx == -1){
                    valData = con.SearchLinked1stValData(ObjList);
                    if (valData != null) return valData;
                }   
            }
	    }
	    
	    for (int j = 0; (LinkedList != null) && (j < LinkedList.Count); j++){ 
	    	con = (TConnector)LinkedList.Items[j];
	        if (ObjList.indexof(con) != -1) continue;
	        valData = con.SearchLinked1stValData(ObjList);
	        if (valData != null) return valData;
	    }
		return null;
	}

//
//  値を返す
//
	TValData GetValData(){
		// Returns the connector's own value whatever its flags; a mid connector yields null.
		if (ValIdx != -1){
			return Obj.applet.ValDataTbl[Obj.ProgValIdxList[ValIdx + 1]];
		}
		return null;
	}
	
//
//  値を送る
//
	void SendData(TValData valp, TList ObjList){
	    // Floods the same graph as SearchLinked1stValData, again using ObjList to skip connectors
	    // already visited. A value with Flags bit 1 set is left untouched; any other value is
	    // overwritten with valp, or cleared when valp is null.
	    TValData valData;
	    TConnector con;

	    ObjList.add(this);
	    if (ValIdx == -1){
            for (int i = 0; i < Obj.ConnectorList.length; i++){
                con = Obj.ConnectorList[i];
               	if (ObjList.indexof(con) != -1) continue;
               	if (con.ValIdx == -1) con.SendData(valp, ObjList);
            }
	    }else{
            valData = Obj.applet.ValDataTbl[Obj.ProgValIdxList[ValIdx + 1]];
            if ((valData.Flags & 1) == 0){
            	if (valp == null){
                    valData.ClearData();
                }else{
                    valData.SetDataFromValData(valp);
                }
            }
        }

	    for (int j = 0; (LinkedList != null) && (j < LinkedList.Count); j++){ 
	    	con = (TConnector)LinkedList.Items[j];
           	if (ObjList.indexof(con) != -1) continue;
            con.SendData(valp, ObjList);
        }
        
	}

//
//  画面座標系の位置を更新
//
	void UpDatePxPy(){
	    // The position is scaled, rotated by FAngle with a negated sine, then offset by FPosX and
	    // minus FPosY. Example: x=1, y=0, both magnifications 2, angle 0, FPos (10,5) gives px=12,
	    // py=-5.
	    double px1,py1;
        px1 = (x * Obj.getMagX());
        py1 = (y * Obj.getMagY());

        if (Obj.FAngle != 0.0){
            double sa = -Math.sin(Obj.FAngle); 
            double ca = Math.cos(Obj.FAngle);
            px = (px1 * ca - py1 * sa) + Obj.FPosX; 
            py = (px1 * sa + py1 * ca) - Obj.FPosY;
        }else{
            px = px1 + Obj.FPosX; 
            py = py1 - Obj.FPosY;
        }
	}
	
//
//  このコネクタが指定位置に来るようＯＢＪを移動・変形
//
	void MoveReq(double X, double Y){
	     double px1,py1,wx1,wy1,sa,ca,x1,y1;
	     double xx2,yy2,xx3,yy3, MoveX, MoveY, mx, my;
	     double ainc, mainc, angle;
         TConnector con = null, con1;
         int count;
	      
	     px1 = (x * Obj.getMagX());
        py1 = (y * Obj.getMagY());

        if (Obj.FAngle != 0.0){
            sa = -Math.sin(Obj.FAngle); 
            ca = Math.cos(Obj.FAngle);
            px = (px1 * ca - py1 * sa) + Obj.FPosX; 
            py = (px1 * sa + py1 * ca) - Obj.FPosY;
        }else{
        	px = px1 + Obj.FPosX; 
            py = py1 - Obj.FPosY;
        }

        MoveX = X - px; MoveY = Y - py;
        // A squared distance under 0.01 means the connector is within 0.1 of the target already.
        if ((MoveX * MoveX + MoveY * MoveY) < 0.01) return;

        count = 0;
        // Bit 0x01 stays set while the object is changed, and is cleared again on every return
        // path below.
        Obj.SkipUpDateLink |= 0x01;
        for (int i = 0; i < Obj.ConnectorList.length; i++){
            con1 = Obj.ConnectorList[i];
            if ((con1 != this) && (con1.LockMode != 0)){
                count++; con = con1;
            }
        }
        // With zero locked connectors, or two or more, the object is only translated; FPosY moves
        // by -MoveY because y runs the other way.
        if (count != 1){
            Obj.setPosX(Obj.FPosX + MoveX);
            Obj.setPosY(Obj.FPosY - MoveY);
            Obj.SkipUpDateLink &= ~0x01;
            return;
        }
        
        wx1 = X - con.px; wy1 = Y - con.py;
        mx = wx1; my = wy1;
        // A target within 1 of the pivot would collapse the object, so it is left unchanged.
        if (wx1 * wx1 + wy1 * wy1 <= 1.0){
            Obj.SkipUpDateLink &= ~0x01;
            return;
        }
        
        x1 = con.x; y1 = con.y;
        if ((y1 == y) && (x1 == x)){
            ainc = 0;
        }else{
            ainc = Math.atan2(y1 - y, x1 - x);
        }
        sa = -Math.sin(Obj.FAngle);
        ca = Math.cos(Obj.FAngle);
        // Folds the pivot's direction into whole degrees in [0,180). Example: ainc = -pi/2 gives
        // -90+360 = 270, and 270 % 180 = 90, which selects the branch near 90 degrees.
        mainc = (int)((ainc / Math.PI * 180.0) + 360) % 180;
        // Near horizontal, MagY is kept and a new MagX is solved so that the distance from pivot
        // to target matches, keeping the old sign. The object is then rotated to face the target,
        // and a final translation removes what is left over.
        if ((mainc < 3) || (mainc > 177)){
         // ０度付近
            xx2 = (x - x1); yy2 = (y - y1);
            yy3 = Obj.getMagY() * yy2;
            xx3 = Math.abs(((wx1 * wx1 + wy1 * wy1) - (yy3 * yy3)) / (xx2 * xx2));
            xx3 = Math.sqrt(xx3);
            if (Obj.getMagX() < 0) xx3 = -xx3;
            xx2 = xx3 * (x - x1); yy2 = yy3;
            if (wy1 == 0) ainc = (wx1 > 0) ? 0 : Math.PI; else ainc = Math.atan2(wy1, wx1);
            if (yy2 == 0) angle = (xx2 > 0) ? 0 : Math.PI; else angle = Math.atan2(yy2, xx2);
            ainc -= angle;
            if (ainc >= -Obj.FAngle){
                angle = Misc.fmod(ainc +  Obj.FAngle + Math.PI, Math.PI * 2) -  Math.PI;
            }else{    
                angle =-(Misc.fmod(-Obj.FAngle - ainc + Math.PI, Math.PI * 2) - Math.PI);
            }
            Obj.setMagX(xx3);
            Obj.setAngle(-(-Obj.FAngle + angle));
            px1 = (x * Obj.getMagX());
            py1 = (y * Obj.getMagY());

            sa = -Math.sin(Obj.FAngle);
            ca = Math.cos(Obj.FAngle);
            xx2 = px1 * ca - py1 * sa + Obj.FPosX;
            yy2 = px1 * sa + py1 * ca - Obj.FPosY;

            wx1 = X - xx2; wy1 = Y - yy2;
            Obj.setPosX(Obj.FPosX + wx1);
            Obj.setPosY(Obj.FPosY - wy1);
        }else if ((mainc > 87) && (mainc < 93)){
         // ９０度付近
            xx2 = Obj.getMagX() * (x - x1); yy2 = (y - y1);
            // This is the mirror case: MagX is kept and MagY is solved from the remaining
            // distance.
            xx3 = Math.abs(((wx1 * wx1 + wy1 * wy1) - (xx2 * xx2)) / (yy2 * yy2));
            xx3 = Math.sqrt(xx3);
            if (Obj.getMagY() < 0) xx3 = -xx3;
            yy2 = xx3 * (y - y1);
            if (wy1 == 0) ainc = (wx1 > 0) ? 0 : Math.PI; else ainc = Math.atan2(wy1, wx1);
            if (yy2 == 0) angle = (xx2 > 0) ? 0 : Math.PI; else angle = Math.atan2(yy2, xx2);
            ainc -= angle;
            if (ainc >= -Obj.FAngle){
                angle = Misc.fmod(ainc + Obj.FAngle + Math.PI, Math.PI * 2) -  Math.PI;
            }else{    
                angle = -(Misc.fmod(-Obj.FAngle - ainc + Math.PI, Math.PI * 2) - Math.PI);
            }
            angle = -Obj.FAngle + angle;
            Obj.setMagY(xx3);
            Obj.setAngle(-angle);
            px1 = (x * Obj.getMagX());
            py1 = (y * Obj.getMagY());

            sa = -Math.sin(Obj.FAngle);
            ca = Math.cos(Obj.FAngle);
            xx2 = px1 * ca - py1 * sa + Obj.FPosX;
            yy2 = px1 * sa + py1 * ca - Obj.FPosY;

            wx1 = X - xx2; wy1 = Y - yy2;
            Obj.setPosX(Obj.FPosX + wx1);
            Obj.setPosY(Obj.FPosY - wy1);
        }else{
         // その他の角度：倍率で合わせる
            sa = Math.sin(Obj.FAngle);
            // In this branch both x-x1 and y-y1 are non-zero, since equal x or y falls into the
            // branches above. The angle is kept, and the target offset is rotated into object axes
            // and divided per axis to get both magnifications.
            ca = Math.cos(-Obj.FAngle);
            wx1 = (mx * ca - my * sa);
            wy1 = (mx * sa + my * ca);
            Obj.setMagX(wx1 / (x - x1)); Obj.setMagY(wy1 / (y - y1));
            px1 = (x * Obj.getMagX());
            py1 = (y * Obj.getMagY());

            sa = -Math.sin(Obj.FAngle);
            ca = Math.cos(Obj.FAngle);
            xx2 = px1 * ca - py1 * sa + Obj.FPosX;
            yy2 = px1 * sa + py1 * ca - Obj.FPosY;

            wx1 = X - xx2; wy1 = Y - yy2;
            Obj.setPosX(Obj.FPosX + wx1);
            Obj.setPosY(Obj.FPosY - wy1);
	    }
        Obj.SkipUpDateLink &= ~0x01;
    }
    
    /**
     * Runs only when no move is in progress on this object (high nibble clear). Each LockMode 1
     * partner whose object is also idle is moved onto this connector's px, py. The 0x10 and 0x20
     * marks stop those moves from calling back here.
     */
    void SendMove(){
		int i;
		TConnector con;
	    if ((LinkedList != null)&&((Obj.SkipUpDateLink & 0xf0) == 0)){
			Obj.SkipUpDateLink |= 0x10;
		 	for (i = 0; (LinkedList != null) && (i < LinkedList.Count); i++){
		 		con = (TConnector)LinkedList.Items[i];
		 		if ((con.LockMode == 1) && ((con.Obj.SkipUpDateLink & 0xf0) == 0)){
		    		con.Obj.SkipUpDateLink |= 0x20;
		    		con.MoveReq(px, py);
		    	 	con.Obj.SkipUpDateLink  &= ~0x20;
		 		}
		 	}
			Obj.SkipUpDateLink &= ~0x10;
		}
	}

    /**
     * Each distinct object that holds a LockMode 1 partner is collected once, then refreshed with
     * UpDateConnector while marked 0x20.
     */
    void EndMove(){
		int i;
		TList l = new TList();
		TObj obj;
		TConnector con;

		if ((LinkedList != null) && ((Obj.SkipUpDateLink & 0xf0) == 0)){
		 	for (i = 0; (LinkedList != null) && (i < LinkedList.Count); i++){
		 		con = (TConnector)LinkedList.Items[i];
		 		if ((con.LockMode == 1) && ((con.Obj.SkipUpDateLink & 0xf0) == 0)){
		 	    	if (l.indexof(con.Obj) == -1){
	    		 		l.add(con.Obj);
	    	 		}
				}
		 	}
		}
    	for (i = 0; i < l.Count; i++){
			obj = (TObj)l.Items[i];
		    obj.SkipUpDateLink |= 0x20;
			obj.UpDateConnector();
		    obj.SkipUpDateLink  &= ~0x20;
		}
	}

    /**
     * Among the other children on the parent's current page, each object offers its connector that
     * overlaps this one most deeply. Links missing from that set are dropped, new ones are added,
     * and LockMode 1 partners are pulled onto this point unless g_DisableLockedLinkF is set.
     * Equation requests go into nList.
     */
    void UpDate(TList nList){
		TObj obj;
		TConnector Sc = null,con;
		TChildDataList ChildDataList;
		double wx,wy,wr,wl,l;
		int i,j;
		
		obj = Obj.parent;
		if (obj == null) return;
		ChildDataList = obj.PageChildDataList[obj.NowPageNo];
		if (ChildDataList == null) return;

		TList sList = new TList();

		for (i = 0; i < ChildDataList.Count; i++){
		    obj = ChildDataList.Items[i].Obj;
		    if ((obj != Obj) && (obj.ConnectorList != null)){
		    	l = 0;
		        for (j = 0; j < obj.ConnectorList.length; j++){
		        	con = obj.ConnectorList[j];
		        	wx = px - con.px; wy = py - con.py;
		        	wr = r + con.r;
		        	// Negative only when the circles overlap. Example: r=3, con.r=2 and distance 4
		        	// give 16-25 = -9.
		        	wl = (wx * wx + wy * wy - (wr * wr));
		        	// l starts at 0, so only overlapping connectors qualify, and the most negative
		        	// one wins.
		        	if ((wl >= 0) || !(wl < l)) continue;
		            l = wl;
		            Sc = con;
		        }
		        if (l < 0) sList.add(Sc);
		    }
		}

		if (LinkedList != null){
		    for (i = LinkedList.Count - 1; (i >= 0) && (LinkedList != null); i--){
		        if (sList.indexof(LinkedList.Items[i]) == -1){
		            DeleteLink(i, nList);
		        }
		    }
		}
		if ((LinkedList == null) && (sList.Count != 0)){
		    LinkedList = new TList();
		}
		for (i = 0; i < sList.Count; i++){
		    con = (TConnector)sList.Items[i];
		    if ((LinkedList != null) && (LinkedList.indexof(con) == -1)){
		        // Clears the move bits in the high nibble so that AddLink and the pull below are
		        // not suppressed.
		        Obj.SkipUpDateLink &= 0x0f;
		    	AddLink(con, nList);
			    if ((con.LockMode == 1) && ((con.Obj.SkipUpDateLink & 0xf0) == 0)){
			    	if (!Obj.applet.g_DisableLockedLinkF){
				    	con.Obj.SkipUpDateLink |= 0x40;
		    	    	con.MoveReq(px, py);
	    			 	con.Obj.SkipUpDateLink  &= ~0x40;
				    }	
			    }
		    }
		}
		sList = null;
	}
}
