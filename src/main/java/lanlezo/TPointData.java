/*
 * Plain holder for one point: two double coordinates and a byte type tag.
 */
package lanlezo;

	class TPointData
	{
		double x,y;
		byte type;
	}
