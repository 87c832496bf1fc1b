/*
 * Holds one typed value or array of up to four dimensions (real, integer or string) that belongs
 * to an object, loads it from the object stream, resizes it and spreads changes. LoadAtObjLoad
 * fills the fields from the stream, except that system and table objects get a fixed layout, and a
 * table value gets its cells later through AssignTblObjData. ClearData and SetDataFromValData
 * change elements under the applet lock and call Exec only when some element really changed. Exec
 * then runs the registered programs, sends the value to linked connectors and requests redraws.
 * The data array in use is the one that matches ValDataType.
 */
package lanlezo;

import java.io.DataInputStream;
import java.io.IOException;

public class TValData
{
	TObj obj;				// 接続コネクタを持つオブジェクト

	byte ValDataType;		// 0:実数 1:整数 2:文字列
	byte Flags;				// 0:切断出力 3:システムNo/テーブルオブジェクトのデータ
							// 4:ProgList登録済み 5:式リスト登録済み
	// 配列を使用する場合の情報
	byte ArrayLevel;		// 使用配列数（0:単独 1:一次元配列 2:二次元配列...）
	boolean AutoArrayF=false;	// 入力したデータ数に合わせて配列数を変更するフラグ
    int TotalArrayCount;	// 配列メモリ数
    /**
     * Sizes of up to four dimensions; ChangeArrayCount sets TotalArrayCount to the product of the
     * nonzero entries.
     */
    int ArrayCount[]=new int[4];

	int ConnectorIdx;		// このデータを含むコネクタのインデックス(-1:なし)
	/**
	 * Flat pairs: an even slot holds an index into ObjTbl and the next slot holds a program index,
	 * where -1 is skipped by Exec.
	 */
	int ProgList[];		// 参照オブジェクトインデックスとプログラムインデックスの組の配列
	int EquDataIdxList[];

	double dDatap[];	// 単一データあるいは配列へのdata pointer
	int iDatap[];		// 同上
	String sDatap[];	// 同上

	TCommValData CommValData;	// 共有通信データ
	int LoadSaveId;

	/**
	 * Starts as an untyped single-element value with no connector, and all data arrays stay null
	 * until loading or resizing.
	 */
	TValData()
	{
		CommValData=null;
		obj=null;
		ValDataType=Def.vdt_None;
		ConnectorIdx=-1;
		Flags=0;
		ArrayLevel=0;
		TotalArrayCount=1;
		ProgList=null;
		EquDataIdxList=null;
		dDatap=null;
		iDatap=null;
		sDatap=null;
	}

	/**
	 * Stream order is type byte, flag byte, connector index, then an optional program list, an
	 * optional EquData list, then either a fixed layout for system or table objects or an array
	 * header followed by TotalArrayCount elements.
	 */
	void LoadAtObjLoad( TObj obj,DataInputStream pFile ) throws IOException
	{
		this.obj=obj;
		ProgList=null;

		int i,sz;
		try{
		ValDataType=pFile.readByte();
		Flags=pFile.readByte();
		ConnectorIdx=pFile.readInt();
		if( (Flags & Def.VALFLAGS_PROGLISTF) != 0 ){
			sz=pFile.readInt();		// リスト要素数
			// The program list count must be even and non-negative, because entries are read as
			// pairs.
			if( sz<0 || (sz & 1)!=0 ) throw new IOException( "invalid list size: "+sz );
			ProgList=new int[sz];
			for( i=0;i<sz;i+=2 ){
				ProgList[i]=pFile.readInt();	// オブジェクトインデックス
				if( ProgList[i]<0 || ProgList[i]>=this.obj.applet.ObjTbl.length ) throw new IOException( "invalid object index: "+ProgList[i] );
				// Creates any referenced object not yet built, so ObjTbl holds an object at every
				// index listed in ProgList.
				if( this.obj.applet.ObjTbl[ProgList[i]]==null ) this.obj.applet.ObjTbl[ProgList[i]]=new TObj( null,this.obj.pFile,ProgList[i] );		// 未生成なら作成しておく
				ProgList[i+1]=pFile.readInt();	// プログラムインデックス
			}
		}
		if( (Flags & Def.VALFLAGS_EQUDATALISTF) != 0 ){
			sz=pFile.readInt();		// EquDataへのインデックス
			if( sz<0 ) throw new IOException( "invalid list size: "+sz );
			EquDataIdxList=new int[sz];
			for( i=0;i<sz;i++ ) EquDataIdxList[i]=pFile.readInt();
		}
		if( (Flags & Def.VALFLAGS_ObjValF) != 0 ){
			// A system object's value is always one integer element.
			if( this.obj.ObjType==Def.otControlObj ){	// システムオブジェクト
				ValDataType=1;	// 整数型
				Flags  = 0x0A;
				ArrayCount[0]=1;
				ArrayCount[1]=1;
				ArrayCount[2]=1;
				ArrayCount[3]=1;
				ArrayLevel=0;
				TotalArrayCount=1;
				iDatap=new int[1];
			}
			else if( this.obj.ObjType==Def.otTableObj ){	// テーブルオブジェクト
				ValDataType=2;	// 文字列型
				Flags  = 0x0A;
				ArrayLevel=2;
				// テーブルオブジェクトのデータサイズ不明のため仮データ割り当て
				ArrayCount[0] = 1;
				ArrayCount[1] = 1;
				ArrayCount[2] = 1;
				ArrayCount[3] = 1;
				sDatap=null;	// AssignTblObjData()で割り当てる
			}
		}
		else{
			ArrayLevel=pFile.readByte();
			// The top bit of the level byte is the auto-array flag: 0x82 gives AutoArrayF true and
			// ArrayLevel 2.
			AutoArrayF=(ArrayLevel & 0x80) != 0;
			ArrayLevel &= 0x7F;
			TotalArrayCount=pFile.readInt();
			ArrayCount[0]=pFile.readInt();
			ArrayCount[1]=pFile.readInt();
			ArrayCount[2]=pFile.readInt();
			ArrayCount[3]=pFile.readInt();
			if( TotalArrayCount<0 || TotalArrayCount>Def.MAX_ARRAY_SIZE ) throw new IOException( "invalid array size: "+TotalArrayCount );
			sz=TotalArrayCount;
			// Only the low four type bits choose the element reader.
			switch( ValDataType & 0x0F ){
			case 0:	// 実数
				dDatap=new double[sz];
                for( i=0;i<sz;i++ ) dDatap[i]=pFile.readDouble();
				break;
			case 1:	// 整数
				iDatap=new int[sz];
                for( i=0;i<sz;i++ ) iDatap[i]=pFile.readInt();
				break;
			case 2:	// 文字列
				sDatap=new String[sz];
                for( i=0;i<sz;i++ ) sDatap[i]=pFile.readUTF();
				break;
			}
			Flags = (byte)(Flags & 0x0F);
		}
		}catch(IOException e){ throw e; }
	}

	/**
	 * Reallocates the data for new dimensions and drops the old contents. The level is the last
	 * nonzero index plus one, and the total is the product of the nonzero counts. {3,4,0,0} gives
	 * level 2 with 12 elements, {5,0,2,0} gives level 3 with 10, and all zeros give level 0 with
	 * one element. Numbers restart at zero and strings at "".
	 */
	void ChangeArrayCount( int[] ArrayCount2 )
	{
		int i,arraylevel,count;

		if( (Flags & Def.VALFLAGS_ObjValF)!=0 ) return;	// システムNoの場合は変更不可

		// 変更する必要が無ければ即リターン
		if( ArrayCount[0]==ArrayCount2[0] && ArrayCount[1]==ArrayCount2[1]
         && ArrayCount[2]==ArrayCount2[2] && ArrayCount[3]==ArrayCount2[3] ) return;

		obj.applet.SetLock();

		// 配列情報設定
		arraylevel=0;	// 配列次元
		count=1;		// 総配列メモリ数
			for( i=0;i<4;i++ ){
				if( ArrayCount2[i] != 0 ){
					arraylevel=i+1;
					count*=ArrayCount2[i];
				}
			}
			ArrayCount[0]=ArrayCount2[0];
			ArrayCount[1]=ArrayCount2[1];
			ArrayCount[2]=ArrayCount2[2];
			ArrayCount[3]=ArrayCount2[3];
		TotalArrayCount=count;

		// 配列数が多すぎたらエラーにする
		if( TotalArrayCount > Def.MAX_ARRAY_SIZE ){
			obj.applet.Print( obj,"配列ｻｲｽﾞｵｰﾊﾞｰ("+String.valueOf(TotalArrayCount)+">"+String.valueOf(Def.MAX_ARRAY_SIZE)+")エラー" );
			ArrayCount[0]=1;
			ArrayCount[1]=1;
			ArrayCount[2]=1;
			ArrayCount[3]=1;
			arraylevel=1;
			count=1;
			TotalArrayCount=count;
		}

		// 配列データを確保し直す
		switch( ValDataType ){
		case 0:	// 実数
			dDatap=null; dDatap=new double[count];
			break;
		case 1:	// 整数
			iDatap=null; iDatap=new int[count];
			break;
		case 2:	// 文字列
			sDatap=null; sDatap=new String[count];
			for( i=0;i<count;i++ ) sDatap[i]="";
			break;
		}

		ArrayLevel=(byte)arraylevel;

		obj.applet.ResetLock();
	}
	// 変更可配列の個数変更
	// 変更するのは最後の次元のみ
	void ChagneAutoArrayCount( int count )
	{
		// Returns when the size already matches or the value is a scalar.
		if( count==TotalArrayCount || ArrayLevel<=0 ) return;
		int nc=1; // 配列の次元数で最後の次元を除いた要素数
		for( int i=0;i<ArrayLevel-1;i++ ) nc*=ArrayCount[i];
		// 最後の次元の要素数
		int _s=ArrayCount[ArrayLevel-1];		// 古い要素数
		int s=(count+nc-1)/nc;	// 新しい要素数
		if( s<=0 ) s=1;
		// 同じなら返し
		if( _s==s ) return;

		obj.applet.SetLock();
		int i,j,SrcPos,DstPos;
		DstPos=0;
		SrcPos=0;
		ArrayCount[ArrayLevel-1]=s;
		TotalArrayCount=nc*s;	// 新しい個数

		// 古い配列を新しいサイズに合わせて拡大/圧縮する
		if( s>_s )	// 拡大
		{
             switch( ValDataType )
             {
		case 0:	// 実数
	                 double dTmp[]=new double[TotalArrayCount];
                     for( i=0;i<nc;i++ )
                     {
	                     for( j=0;j<_s;j++ ) dTmp[DstPos++]=dDatap[SrcPos++];
	                     // 足りない分は最後の要素をコピー
	                     for( j=_s;j<s;j++ ) dTmp[DstPos++]=dDatap[SrcPos-1];
                     }
			    	 dDatap=dTmp;
			    break;
		case 1:	// 整数
	                 int iTmp[]=new int[TotalArrayCount];
                     for( i=0;i<nc;i++ )
                     {
	                     for( j=0;j<_s;j++ ) iTmp[DstPos++]=iDatap[SrcPos++];
	                     // 足りない分は最後の要素をコピー
	                     for( j=_s;j<s;j++ ) iTmp[DstPos++]=iDatap[SrcPos-1];
                     }
			    	 iDatap=iTmp;
			    break;
		case 2:	// 文字列
	                 String sTmp[]=new String[TotalArrayCount];
                     for( i=0;i<nc;i++ )
                     {
	                     for( j=0;j<_s;j++ ) sTmp[DstPos++]=sDatap[SrcPos++];
	                     // 足りない分は最後の要素をコピー
	                     for( j=_s;j<s;j++ ) sTmp[DstPos++]=sDatap[SrcPos-1];
                     }
			    	 sDatap=sTmp;
			    break;
             }
		}
		else if( s<_s )	// 圧縮
		{
			switch( ValDataType )
            {
		case 0:	// 実数
	                 double dTmp[]=new double[TotalArrayCount];
                     for( i=0;i<nc;i++ )
                     {
	                     for( j=0;j<s;j++ ) dTmp[DstPos++]=dDatap[SrcPos++];
		                 // 余分な分はスキップ
		                 SrcPos+=_s-s;
                     }
			    	 dDatap=dTmp;
			    break;
		case 1:	// 整数
	                 int iTmp[]=new int[TotalArrayCount];
                     for( i=0;i<nc;i++ )
                     {
	                     for( j=0;j<s;j++ ) iTmp[DstPos++]=iDatap[SrcPos++];
		                 // 余分な分はスキップ
		                 SrcPos+=_s-s;
                     }
			    	 iDatap=iTmp;
			    break;
		case 2:	// 文字列
	                 String sTmp[]=new String[TotalArrayCount];
                     for( i=0;i<nc;i++ )
                     {
	                     for( j=0;j<s;j++ ) sTmp[DstPos++]=sDatap[SrcPos++];
		                 // 余分な分はスキップ
		                 SrcPos+=_s-s;
                     }
			    	 sDatap=sTmp;
			    break;
            }
		}
		obj.applet.ResetLock();
	}

	/**
	 * Turns this value into a view of the table's string cells. sDatap becomes the table's own
	 * DataStr array, so writes through it reach the table, with size columns × rows.
	 */
	void AssignTblObjData( TObj obj ){	// 文字列型のみ対応
		this.obj=obj;
		TTableObjData tbl=(TTableObjData)this.obj.objData.ObjData;
		if( (Flags & Def.VALFLAGS_ObjValF)==0 ){
			if( ValDataType==2 ) {
				if( sDatap != tbl.DataStr ) sDatap=null;
				}
			else if( dDatap != null ) dDatap=null;
			else if( iDatap != null ) iDatap=null;
		}
		ValDataType=2;	// 文字列型
		Flags  = 0x0A;
		ArrayLevel=2;
		// テーブルの列数・行数を配列サイズにする
		ArrayCount[0]=tbl.ColCount;
		ArrayCount[1]=tbl.RowCount;
		ArrayCount[2]=0;
		ArrayCount[3]=0;
		TotalArrayCount=ArrayCount[0]*ArrayCount[1];

		sDatap=tbl.DataStr;
	}

	/**
	 * Order is: shared communication data, then registered programs, then linked connectors, then
	 * the object redraw request.
	 */
	void Exec()
	{
		int i;

		if( CommValData != null ) CommValData.UpDateVal( 0 );

		if( ProgList != null ){
			for( i=0;i<ProgList.length;i+=2 ){ // プログラムオブジェクトの変数の変化でプログラム実行
				TObj progObj=this.obj.applet.ObjTbl[ProgList[i]];
				int execId=ProgList[i+1];
				if( execId != -1 ) this.obj.applet.Execute( progObj,execId );
			}
		}

		// Bit 0 of Flags is the disconnected-output flag, and while it is set nothing is sent.
		if( ConnectorIdx != -1 && (Flags & 1)==0 ){ // コネクタがあり切断出力でないとき接続先へ送信
			TConnector connector=this.obj.ConnectorList[ConnectorIdx];
			if( connector.LinkedList != null ){
				int p=0;
				// The loop condition rereads LinkedList and its Count on every pass.
				while( connector.LinkedList != null && p<connector.LinkedList.Count ){
					TConnector linked=(TConnector)connector.LinkedList.Items[p++];
					linked.SendData( this,new TList() );
				}
			}
		}

		if( (Flags & Def.VALFLAGS_ObjValF) != 0 ){
			if( this.obj.ObjType==Def.otTableObj ){	// テーブルオブジェクトのとき
				this.obj.OrUpDateReq( Def.UPDATE_OBJ_S );
				this.obj.objData.UpDateImgReqF=true;
			}
			else if( this.obj.ObjType==Def.otControlObj ) this.obj.OrUpDateReq( Def.UPDATE_OBJ_S );	// システムオブジェクトのとき
		}
	}

	/**
	 * An auto array first shrinks its last dimension down to a single block. Elements are then
	 * zeroed or emptied under the wait lock, and Exec runs only if one of them had a nonzero or
	 * nonempty value.
	 */
	void ClearData()	// データを破棄する
	{
		if( AutoArrayF ) ChagneAutoArrayCount( 1 );
		boolean b=false;
		int i,TotalArrayCount;
		TotalArrayCount=this.TotalArrayCount;
		obj.applet.SetLockWait();	// アニメーションが終わるのを待つ
		switch( ValDataType )
		{
		case 0:	// 実数
			for( i=0;i<TotalArrayCount;i++ ) if( dDatap[i] != 0.0 ){ dDatap[i]=0.0; b=true; }
			break;
		case 1:	// 整数
			for( i=0;i<TotalArrayCount;i++ ) if( iDatap[i] != 0 ){ iDatap[i]=0; b=true; }
			break;
		case 2:	// 文字列
			for( i=0;i<TotalArrayCount;i++ ) if( !sDatap[i].equals("") ){ sDatap[i]=""; b=true; }
			break;
		}
		obj.applet.ResetLockWait();

		if( b ) Exec();
	}
	

	/**
	 * Copies valData into this value, converting each element to this type. An auto array first
	 * resizes to the source's element count. The source index stops at the source's last element,
	 * so a shorter source repeats its last value: source {1,2} into four elements gives {1,2,2,2}.
	 */
	void SetDataFromValData( TValData valData )	// valData のデータを型変換して代入する
	{
		if( AutoArrayF ) ChagneAutoArrayCount( valData.TotalArrayCount );
		int i,i1,i2;
		boolean b=false;
		// 代入元が足りない分は最後の要素を繰り返し使う
		i1=0; i2=valData.TotalArrayCount-1;
		obj.applet.SetLockWait();	// アニメーションが終わるのを待つ
		switch( ValDataType )
		{
		case 0:	// 実数
			switch( valData.ValDataType )
			{
			case 0:
				for( i=0;i<TotalArrayCount;i++ ){ double m=valData.dDatap[i1]; b|=dDatap[i] != m; dDatap[i]=m; if( i<i2 ) i1++; }
				break;
			case 1:
				for( i=0;i<TotalArrayCount;i++ ){ double m=valData.iDatap[i1]; b|=dDatap[i] != m; dDatap[i]=m; if( i<i2 ) i1++; }
				break;
			case 2:
				// Strings are parsed as numbers with Misc.atof.
				for( i=0;i<TotalArrayCount;i++ ){ double m=Misc.atof(valData.sDatap[i1]); b|=dDatap[i] != m; dDatap[i]=m; if( i<i2 ) i1++; }
				break;
			}
			break;
		case 1:	// 整数
			switch( valData.ValDataType )
			{
			case 0:
				// The int cast truncates toward zero: 2.7 becomes 2 and -2.7 becomes -2.
				for( i=0;i<TotalArrayCount;i++ ){ int m=(int)valData.dDatap[i1]; b|=iDatap[i] != m; iDatap[i]=m; if( i<i2 ) i1++; }
				break;
			case 1:
				for( i=0;i<TotalArrayCount;i++ ){ int m=valData.iDatap[i1]; b|=iDatap[i] != m; iDatap[i]=m; if( i<i2 ) i1++; }
				break;
			case 2:
				for( i=0;i<TotalArrayCount;i++ ){ int m=(int)Misc.atof(valData.sDatap[i1]); b|=iDatap[i] != m; iDatap[i]=m; if( i<i2 ) i1++; }
				break;
			}
			break;
		case 2:	// 文字列
			switch( valData.ValDataType )
			{
			case 0:
				for( i=0;i<TotalArrayCount;i++ ){ String m=Misc.FloatToStr(valData.dDatap[i1]); b|=!sDatap[i].equals(m); sDatap[i]=m; if( i<i2 ) i1++; }
				break;
			case 1:
				for( i=0;i<TotalArrayCount;i++ ){ String m=Misc.IntToStr(valData.iDatap[i1]); b|=!sDatap[i].equals(m); sDatap[i]=m; if( i<i2 ) i1++; }
				break;
			case 2:
				for( i=0;i<TotalArrayCount;i++ ){ String m=valData.sDatap[i1]; b|=!sDatap[i].equals(m); sDatap[i]=m; if( i<i2 ) i1++; }
				break;
			}
			break;
		}
		obj.applet.ResetLockWait();

		// Downstream programs and connectors are notified only when at least one element changed.
		if( b ) Exec();
	}
}
