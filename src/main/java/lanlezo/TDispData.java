/*
 * A display record holding an object, a data number, a four-int rectangle and twelve doubles; it
 * starts flagged for update.
 */
package lanlezo;

//
//  表示データ構造体
//
class TDispData
{
	public TDispData(){
	    upDateF = true;
	}
	
	boolean  upDateF;
	TObj     obj;
	int      DataNo;
	int[]    DispRect = new int[4];
	double[] conf = new double[6 * 2];
}
