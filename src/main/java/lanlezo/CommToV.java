/*
 * Lets one applet read and write variables held by another applet on the same page. Each call
 * packs its arguments into an array and makes it the source of an ActionEvent. The event ID, from
 * 5050 to 5071, picks the operation, and dispatchEvent delivers the event to the target. Getters
 * then return element 0 of that same array, so they rely on the target writing the answer there.
 * getId maps a variable name to the index the other calls take, and yields -1 when the name is
 * unknown.
 */
package lanlezo;

import java.applet.Applet;
import java.awt.event.ActionEvent;

//  接続先のAppletにActionEventを送り、変数の読み書きを行うクラスです。
public class CommToV{
	Applet srcApplet=null;
	Applet destApplet=null;
	int functionCode;

	// 接続先が見つからない場合は、自分自身を接続先とする。
	public CommToV(java.applet.Applet srcApplet,String destAppletName){

		this.srcApplet=srcApplet;
		this.destApplet=this.srcApplet.getAppletContext().getApplet(destAppletName);

		if (destApplet==null){
			System.err.println("Applet \""+destAppletName+"\" が見つかりません。");
			destApplet=this.srcApplet;
		}
	}

	// 接続先のVLAppletに渡す変数を検索し、Indexを取得する（見つからない場合は-1）
	public int getId(String varName){
		int idx[]={0};
		// The name travels as the action command, and the answer comes back in idx[0].
		destApplet.dispatchEvent(new ActionEvent(idx,5050,varName));
		if (idx[0]==-1){
			System.err.println("変数 \""+varName+"\" が見つかりません。");
		}
		return idx[0];
	}

	public int getCount(int index){
		// The index goes out in intVal[0], and the count comes back in the same slot.
		int intVal[]={index};
		ActionEvent e=new ActionEvent(intVal,5051,null);
		destApplet.dispatchEvent(e);
		return intVal[0];
	}

	// (REG)変数を取得する
	public double getDouble(int index){
		// The int index is widened to double so it shares one array with the result, which
		// overwrites element 0.
		double dblVal[]={index};
		ActionEvent e=new ActionEvent(dblVal,5052,null);
		destApplet.dispatchEvent(e);
		return dblVal[0];
	}
	// (REG+ADD)変数を取得する
	public double getDouble(int index, int j){
		// Element 1 carries the second subscript j; only element 0 is read back.
		double dblVal[]={index,j};
		ActionEvent e=new ActionEvent(dblVal,5053,null);
		destApplet.dispatchEvent(e);
		return dblVal[0];
	}
	// (REG+LDTBL)変数を取得する
	public void getDoubleArray(int index, double[] dblVal){
		// Array forms fill or send the caller's own array, and the index travels as the action
		// command string instead.
		ActionEvent e=new ActionEvent(dblVal,5054,String.valueOf(index));
		destApplet.dispatchEvent(e);
	}

	// (REG)変数を取得する
	public int getInt(int index){
		int intVal[]={index};
		ActionEvent e=new ActionEvent(intVal,5055,null);
		destApplet.dispatchEvent(e);
		return intVal[0];
	}
	// (REG+ADD)変数を取得する
	public int getInt(int index, int j){
		int intVal[]={index,j};
		ActionEvent e=new ActionEvent(intVal,5056,null);
		destApplet.dispatchEvent(e);
		return intVal[0];
	}
	// (REG+LDTBL)変数を取得する
	public void getIntArray(int index, int[] intVal){
		ActionEvent e=new ActionEvent(intVal,5057,String.valueOf(index));
		destApplet.dispatchEvent(e);
	}

	// (REG)変数を取得する
	public String getString(int Index){
		// For strings the index goes out as decimal text in element 0, and the value comes back in
		// that slot.
		String val[]={String.valueOf(Index)};
		ActionEvent e=new ActionEvent(val,5058,null);
		destApplet.dispatchEvent(e);
		return val[0];
	}
	// (REG+ADD)変数を取得する
	public String getString(int Index, int j){
		String val[]={String.valueOf(Index),String.valueOf(j)};
		ActionEvent e=new ActionEvent(val,5059,null);
		destApplet.dispatchEvent(e);
		return val[0];
	}
	// (REG+LDTBL)変数を取得する
	public void getStringArray(int index, String[] valArray){
		ActionEvent e=new ActionEvent(valArray,5060,String.valueOf(index));
		destApplet.dispatchEvent(e);
	}

	// (REG)変数を設定する
	public void putDouble(int Index,double val){
		// Setters pack the index and then the value: putDouble(3,2.5) sends {3.0,2.5}, and the
		// two-subscript form puts j between them.
		double dblVal[]={Index,val};
		ActionEvent e=new ActionEvent(dblVal,5061,null);
		destApplet.dispatchEvent(e);
	}
	// (REG+ADD)変数を設定する
	public void putDouble(int Index, int j, double val){
		double dblVal[]={Index,j,val};
		ActionEvent e=new ActionEvent(dblVal,5062,null);
		destApplet.dispatchEvent(e);
	}
	// (REG+LDTBL)変数を設定する
	public void putDoubleArray(int index, double[] dblVal){
		ActionEvent e=new ActionEvent(dblVal,5063,String.valueOf(index));
		destApplet.dispatchEvent(e);
	}

	// (REG)変数を設定する
	public void putInt(int Index,int val){
		int intVal[]={Index,val};
		ActionEvent e=new ActionEvent(intVal,5064,null);
		destApplet.dispatchEvent(e);
	}
	// (REG+ADD)変数を設定する
	public void putInt(int Index, int j, int val){
		int intVal[]={Index,j,val};
		ActionEvent e=new ActionEvent(intVal,5065,null);
		destApplet.dispatchEvent(e);
	}
	// (REG+LDTBL)変数を設定する
	public void putIntArray(int index, int[] intVal){
		ActionEvent e=new ActionEvent(intVal,5066,String.valueOf(index));
		destApplet.dispatchEvent(e);
	}

	// (REG)変数を設定する
	public void putString(int Index,String val){
		// For strings the value travels as the action command, and the array carries only the
		// index, plus j in the two-subscript form.
		int intVal[]={Index};
		ActionEvent e=new ActionEvent(intVal,5067,val);
		destApplet.dispatchEvent(e);
	}
	// (REG+ADD)変数を設定する
	public void putString(int Index, int j, String val){
		int intVal[]={Index,j};
		ActionEvent e=new ActionEvent(intVal,5068,val);
		destApplet.dispatchEvent(e);
	}
	// (REG+LDTBL)変数を設定する
	public void putStringArray(int index, String[] valArray){
		ActionEvent e=new ActionEvent(valArray,5069,String.valueOf(index));
		destApplet.dispatchEvent(e);
	}

	// 変数の監視を設定する
	public void setWatch(int type, int index){
		// The source applet is sent so the target knows whom to notify; the variable index and the
		// watch number (type) are joined as "index,type".
		ActionEvent e=new ActionEvent(srcApplet,5070,String.valueOf(index)+","+String.valueOf(type));
		destApplet.dispatchEvent(e);
	}

	// ログ出力 ///////////////////////////////////////////////////////
	public void print(String val){
		// The text to log is the action command, and the source applet is sent along with it.
		ActionEvent e=new ActionEvent(srcApplet,5071,val);
		destApplet.dispatchEvent(e);
	}
}
