package lanlezo;

/**
 * Placement of one child object; PageNo is a double.
 */
class TChildData {
    TObj Obj;
    int DrawRate;
    double PosX;
    double PosY;
    double MagX;
    double MagY;
    double Angle;
    double PageNo;
} /* class TChildData */


/* end of TChildData.java */
