/*
 * Holds chart styling read from a binary record: font, margins, background, and the types, colours
 * and widths of lines. The constructor reads each value in turn from pFile's virtual-file session
 * ActSsn, advancing that session's cursor as it goes.
 */
package lanlezo;

class TChartData {
	int VersionNo; // 4 // Version No.
	String FontName; // 64
	int FontColor; // 4
	int FontSize; // 4
	boolean BoldTextF; // 1
	boolean ItalicTextF; // 1
	int LeftOff; // 4
	int RightOff; // 4
	int TopOff; // 4
	int BottomOff; // 4
	byte BkType; // 1
	int BkColor1; // 4
	int BkColor2; // 4
	String BkName; // 64
	byte FrameLineType; // 1
	byte AxisLineType; // 1
	byte HLineType; // 1
	byte VLineType; // 1
	byte SubLineType; // 1
	int FrameLineColor; // 4
	int AxisLineColor; // 4
	int HLineColor; // 4
	int VLineColor; // 4
	int SubLineColor; // 4
	byte FrameLineWidth; // 1
	byte AxisLineWidth; // 1
	byte HLineWidth; // 1
	byte VLineWidth; // 1
	byte SubLineWidth; // 1
	byte HSubLineCount; // 1
	byte VSubLineCount; // 1

	// Constructor
	TChartData(TPFile pFile, int ActSsn) {
		// The reads must stay in record order: each one advances pFile.VFileCurPos[ActSsn], so
		// adding, dropping or reordering a read shifts every later field.
		VersionNo = pFile.ReadIntVFile_R(ActSsn);
		// The name is not kept; moving the cursor by 64 steps past its fixed-size slot.
		pFile.VFileCurPos[ActSsn] += 64; // FontName
		FontColor = pFile.ReadIntVFile_R(ActSsn);
		FontSize = pFile.ReadIntVFile_R(ActSsn);
		// A size of 0 falls back to TTableObjData.DEFAULT_FONT_SIZE.
		if (FontSize == 0)
			FontSize = TTableObjData.DEFAULT_FONT_SIZE;

		BoldTextF = pFile.ReadBooleanVFile(ActSsn);
		ItalicTextF = pFile.ReadBooleanVFile(ActSsn);
		// Flags that are not kept are still read, only to move the cursor past them.
		pFile.ReadBooleanVFile(ActSsn); // ShadowTextF
		pFile.ReadBooleanVFile(ActSsn); // TransparentF

		LeftOff = pFile.ReadIntVFile_R(ActSsn);
		RightOff = pFile.ReadIntVFile_R(ActSsn);
		TopOff = pFile.ReadIntVFile_R(ActSsn);
		BottomOff = pFile.ReadIntVFile_R(ActSsn);

		BkType = pFile.ReadByteVFile(ActSsn);
		pFile.ReadBooleanVFile(ActSsn); // LeftUpTypeF
		pFile.ReadBooleanVFile(ActSsn); // WFitSizeF
		pFile.ReadBooleanVFile(ActSsn); // HFitSizeF
		BkColor1 = pFile.ReadIntVFile_R(ActSsn);
		BkColor2 = pFile.ReadIntVFile_R(ActSsn);
		pFile.VFileCurPos[ActSsn] += 64; // BkName

		FrameLineType = pFile.ReadByteVFile(ActSsn);
		AxisLineType = pFile.ReadByteVFile(ActSsn);
		HLineType = pFile.ReadByteVFile(ActSsn);
		VLineType = pFile.ReadByteVFile(ActSsn);
		SubLineType = pFile.ReadByteVFile(ActSsn);
		pFile.ReadBooleanVFile(ActSsn); // HLogType
		pFile.ReadBooleanVFile(ActSsn); // VLogType
		pFile.ReadBooleanVFile(ActSsn); // ShadowF
		FrameLineColor = pFile.ReadIntVFile_R(ActSsn);
		AxisLineColor = pFile.ReadIntVFile_R(ActSsn);
		HLineColor = pFile.ReadIntVFile_R(ActSsn);
		VLineColor = pFile.ReadIntVFile_R(ActSsn);
		SubLineColor = pFile.ReadIntVFile_R(ActSsn);

		FrameLineWidth = pFile.ReadByteVFile(ActSsn);
		AxisLineWidth = pFile.ReadByteVFile(ActSsn);
		HLineWidth = pFile.ReadByteVFile(ActSsn);
		VLineWidth = pFile.ReadByteVFile(ActSsn);
		SubLineWidth = pFile.ReadByteVFile(ActSsn);
		HSubLineCount = pFile.ReadByteVFile(ActSsn);
		VSubLineCount = pFile.ReadByteVFile(ActSsn);
		// The last flag is read and dropped, leaving the cursor just after the whole record.
		pFile.ReadBooleanVFile(ActSsn); // FrameTypeF

	}
}
