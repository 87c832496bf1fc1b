/*
 * Loads CSV files named by table objects and refreshes them on a timer. Start walks the object
 * tree, and Add loads each table once. Failed tables, and tables with an auto-load mode, go on a
 * list served by TimerCallByAutoLoadTh, with a TAutoLoadTh started alongside it. LoadCSVData never
 * writes into a table itself: it parks the parsed cells in LoadStr, LoadNewRowCount and
 * LoadTableObjData, and TimerCallBySimMain or Add hands them to SetCSVData and empties that slot.
 * While the slot is full, timer loads are skipped, so at most one result waits at a time.
 */
package lanlezo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

class AutoLoadDM{
	TAutoLoadTh AutoLoadTh=null;
	TTableObjData LoadTableObjData=null;
	String[] LoadStr=null;
	TList AutoLoadList=null;
	int LoadNewRowCount;
	long AutoLoadLastTick=0;

	/**
	 * Clears LoopF, then polls every 100 ms until the thread sets EndF, so the list is dropped
	 * only after the thread reports it has ended; the caller blocks until then.
	 */
	void DataModuleDestroy(){
		if (AutoLoadTh!=null){
			AutoLoadTh.LoopF=false;
			while (AutoLoadTh.EndF==false){
				try{Thread.sleep(100);}catch(InterruptedException e){};
			}
			AutoLoadTh=null;
		}
		AutoLoadList=null;
	}
	/**
	 * Recurses depth first through ChildObjList and registers every object whose type is
	 * otTableObj.
	 */
	void Start(TObj Obj){
		if (Obj.ObjType==Def.otTableObj){
			Add(Obj);
		}
		if (Obj.ChildObjList!=null){
			int i;
			for(i=0;i<Obj.ChildObjList.length;i++){
				Start(Obj.ChildObjList[i]);
			}
		}
	}
	void Add(TObj Obj){
		TTableObjData tbd=(TTableObjData)Obj.objData.ObjData;
		// A table with a blank file name is never loaded or put on the timer.
		if (tbd.CSVFileName.trim().length()==0){return;}
		if (LoadCSVData(tbd)==true){
			if (LoadTableObjData!=null){
	   			LoadTableObjData.SetCSVData(LoadStr,LoadNewRowCount);
	   			LoadTableObjData=null;
			}
			// After a good load, only modes whose low byte is 1 or more are re-polled; a failed
			// load is always queued so it gets retried.
			if ((tbd.AutoLoadMode&255)>=1){
				AddToTimer(tbd);
			}
		}else{
			if (LoadTableObjData!=null){
	   			LoadTableObjData.SetCSVData(LoadStr,LoadNewRowCount);
	   			LoadTableObjData=null;
			}
			AddToTimer(tbd);
		}
	}
	void AddToTimer(TTableObjData obj){
		// Seconds per mode, indexed by the mode's low three bits: mode 4 gives Time[4]=15, so the
		// next load is due after 15000 ms; modes 0 and 1 both give 1 s.
		int[] Time={1,1,3,5,15,30,60,6*60};

		// The thread and the list are created lazily, for the first table that needs a timer.
		if (AutoLoadTh==null){
			AutoLoadTh=new TAutoLoadTh();
			AutoLoadTh.autoLoadDM=this;
			AutoLoadList=new TList();
			AutoLoadLastTick=System.currentTimeMillis();
			AutoLoadTh.start();
		}
		obj.AutoLoadNextTime=1000*Time[obj.AutoLoadMode&7];
		AutoLoadList.add(obj);
	}
	void TimerCallByAutoLoadTh(){
		int i;
		TTableObjData tbd;
		long ms;
		int[] Time={1,1,3,5,15,30,60,6*60};
		//読み込んだデータがまだ反映されていなければ、何もしない。
		if (LoadTableObjData!=null){return;}
		long nowtick=System.currentTimeMillis();
		ms=nowtick-AutoLoadLastTick;
		if (nowtick<0){
			nowtick=100;
		}
		AutoLoadLastTick=nowtick;

		// Each entry counts down by the real elapsed ms; on success with mode low byte 0 it is
		// removed, and i-- keeps the next entry from being skipped. While a load is pending, a due
		// entry waits for a later pass.
		for(i=0;i<AutoLoadList.Count;i++){
			tbd=(TTableObjData)AutoLoadList.Items[i];
			tbd.AutoLoadNextTime-=ms;
			if (tbd.AutoLoadNextTime<=0 && LoadTableObjData==null){
				if (LoadCSVData(tbd)==true){
					if ((tbd.AutoLoadMode&255)==0){
						AutoLoadList.delete(i);
						i--;
					}
				}
				// The interval restarts after every attempt, success or failure, so a failing file
				// is retried at its normal period rather than on every pass.
				tbd.AutoLoadNextTime=1000*Time[tbd.AutoLoadMode&7];
			}
		}
	}

	/**
	 * Applies a parked result with SetCSVData and empties the slot; returns at once when nothing
	 * is waiting.
	 */
	void TimerCallBySimMain(){
		if (LoadTableObjData==null){return;}
	   	LoadTableObjData.SetCSVData(LoadStr,LoadNewRowCount);
	   	LoadTableObjData=null;
	};
	boolean LoadCSVData(TTableObjData tbd){
		InputStream input = null;
		BufferedReader reader;
		URL url=null;
		String tmpstr = null;
		String s,filename;
		String s2="";
		String s3="";
		int i,j,col;
	    int ColCount;
	    int RowCount;
	    int Length;
	    char c;
		String[] str;
		char EnterCode=0;
		int QuotCount;	//ダブルクォーテーションの数の奇数/偶数

		Applet1 applet=tbd.Obj.applet;
		String CSVFileName=tbd.CSVFileName;
		ColCount=tbd.ColCount;
		filename=CSVFileName;
		filename = filename.trim();
		try{
			// A Base_FolderName starting with '.' resolves the file against the parent of the code
			// base; any other value resolves it against the document base.
			if (applet.Base_FolderName.charAt(0)!='.'){
				url=new URL(applet.getDocumentBase(),filename);
			}else{
				url=new URL(applet.getCodeBase(),"../"+filename);
			}
			input=url.openConnection().getInputStream();
		}catch(IOException e){
			input = null;
		}
		s="";
		s2="";
		i=0;
		if (input==null){
			// With mode bit 256 set, a missing file still parks a null LoadStr for this table,
			// which the next hand-off passes to SetCSVData.
			if ((tbd.AutoLoadMode&256)!=0){
				LoadStr=null;
				LoadTableObjData=tbd;
			}
			return false;
		}
		
		try{
			reader = new BufferedReader(new InputStreamReader(input));//input=null...直上で判定
			// Every line is rejoined with CR whatever the file's own line endings, and i counts
			// lines to size the cell array.
			while( (tmpstr = reader.readLine()) != null ){//reader.ready()不要
				s+=tmpstr+"\r";
				i++;
			}
			reader.close();
			input.close();
		}catch(IOException e){
			try{input.close();}catch(IOException e2){}
	  		System.out.println(filename+" File can not open by AutoLoad");
	  		return false;
		}
		//CSVが、64K以上は読み込めない。
		if (s.length()>65536){
	  		System.out.println(filename+" File size is over (>64K) by AutoLoad");
	  		return false;
		}
		RowCount=i;
		if (RowCount==0){RowCount=1;}
		// Cells are stored column by column: row j, column col sits at j+col*RowCount, so with 3
		// rows, row 2 of column 1 is index 5.
		str=new String[(ColCount)*RowCount];
		Length=s.length();
		col=0;
		QuotCount=0;
		s2="";
		EnterCode=0;
		// Fields past ColCount are dropped, and a newline inside quotes stays part of the field.
		for(i=0,j=0;i<Length;){
			c=s.charAt(i++);
			// ダブルクォーテーションの外の改行で行を区切る
			if ((c=='\n' || c=='\r') && QuotCount==0){
				// 直前と異なる改行コードが続くとき(CR+LFなど)は、一つの改行として扱う
				if ((EnterCode!='\n' && EnterCode!='\r') || EnterCode==c){
					if (col<ColCount){str[j+(col*RowCount)]=s2;}
					col=0;
					j++;
					s2="";
					EnterCode=c;
				}else{
					EnterCode=0;
				}
				continue;
			}
			EnterCode=0;
			if (c=='\"'){
				// "" は " 一文字として扱う
				if (i<Length && s.charAt(i)=='\"'){
					i++;
					s2+="\"";
					continue;
				}
				if (QuotCount == 0){
					QuotCount=1;
				}else{
					QuotCount=0;
				}
				continue;
			}
			// Mode bit 512 turns off comma splitting, so each whole line goes to column 0.
			if (((tbd.AutoLoadMode&512)==0) && c==',' && QuotCount%2==0){
				if (col<ColCount){
					str[j+(col*RowCount)]=s2;
					col++;
				}
				s2="";
				continue;
			}
			s2+=c;
		}
		// AutoLoadMode&256 の場合、未設定のデータは空白にする
		if ((tbd.AutoLoadMode&256)!=0){
			for(i=0;i<str.length;i++){if (str[i]==null){str[i]="";}}
		}else{	// それ以外は、未設定のデータに過去データを使用。
			// Missing cells take the table's previous DataStr value, re-indexed from the old row
			// count: old 2 rows, new 3, i=4 is column 1 row 1, read from old index 1*2+1=3. Rows
			// beyond the old count become empty.
			for(i=0;i<str.length;i++){
				if (str[i]==null){
					if (i%RowCount<tbd.RowCount){
						str[i]=tbd.DataStr[i/RowCount*tbd.RowCount+i%RowCount];
					}else{
						str[i]="";
					}
				}
			}
		}
		// An unchanged table counts as success, and nothing is parked.
		if (tbd.IsEqualCSVData(str,RowCount)==true){return true;}

		//もう一度読み込み、内容が変わっていないことを確認する
		try{
			// If the first read was empty, or the second read differs from it, a null result is
			// parked and false returned.
			input=url.openConnection().getInputStream();
			reader = new BufferedReader(new InputStreamReader(input));
			while( (tmpstr = reader.readLine()) != null ){//reader.ready()不要
				s3+=tmpstr+"\r";
			}
			reader.close();
			input.close();
		}catch(IOException e){
			try{input.close();}catch(IOException e2){}
			// 読み込めなかった場合は、下の比較でエラーになる
		}
		if (s.equals("") || s.equals(s3)==false){
			LoadStr=null;
			LoadTableObjData=tbd;
		  	System.out.println("Load Table Err "+tbd.CSVFileName);
	  		return false;
		}
		LoadNewRowCount=RowCount;
		LoadStr=str;
		LoadTableObjData=tbd;
		return true;
	}
	void DeleteObj(TObj Obj){
		TTableObjData tbd;
		if (Obj.ObjType!=Def.otTableObj){return;}
		tbd=(TTableObjData)Obj.objData.ObjData;
		// Drops a result parked for the deleted table. The backward walk removes every list entry
		// for it without skipping any neighbour.
		if (LoadStr!=null && LoadTableObjData==tbd){
			LoadStr=null;
			LoadTableObjData=null;
		}
		if (AutoLoadList!=null){
			for (int i=AutoLoadList.Count-1;i>=0;i--){
				if (AutoLoadList.Items[i]==tbd){
					AutoLoadList.delete(i);
				}
			}
		}

	}
	public AutoLoadDM(){
	}
}
