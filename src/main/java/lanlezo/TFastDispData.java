/*
 * Plain record: draw rectangle, object, Z position, twelve conversion doubles.
 */
package lanlezo;

import java.awt.Rectangle;

class TFastDispData {
    Rectangle DrawRect;
    TObj Obj;
    int PosZ;
    double[] ConvertConf = new double[12];
}
