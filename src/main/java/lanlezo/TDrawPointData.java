/*
 * A plain record for one drawing point, with its type, arc direction flags, coordinates, radius,
 * angles and length.
 */
package lanlezo;

class TDrawPointData	
{
	int type ;
	boolean ArcDirF;
	byte ArcYDirF;
	double x,y,px,py,pos,LastAngle,NextAngle,r,Len ;
}
