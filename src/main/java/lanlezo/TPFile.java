/*
 * Keeps an archive of named virtual files in memory. The constructor reads a 32-byte header and a
 * directory of names and sizes from a stream, LoadVFileData then reads the data into one buffer,
 * and the Read methods decode values from it. Each entry has its own cursor in VFileCurPos that
 * every Read call advances. A caller finds an entry with GetVFileIdx, may move its cursor with
 * SetVFileCurPos, and then reads fields in the order they were stored. Loading progress is shown
 * by repainting the applet.
 */
package lanlezo;

import java.io.DataInputStream;
import java.io.IOException;

public class TPFile
{
    Applet1 applet;
    private long lastProgressTime;
    byte[] webParam;
    int TotalVFileSize;
    byte[] VFileBuff;
    String[] VFileStrTbl;
    int[] VFileSize;
    int[] VFilePos;
    int[] VFileCurPos;
    int VLVersionNo;
    int VersionNo;

    // A negative value forces a repaint; otherwise the progress is redrawn at most every 500 ms or on a jump of over 100
    void loadProgress(final int progress) {
        // Progress runs on the 0..500 scale that LoadVFileData reports; a call with 300 after 150
        // was drawn repaints at once because the jump exceeds 100.
        if (progress < 0 || Math.abs(progress) - this.applet.LoadProgress > 100 || System.currentTimeMillis() > this.lastProgressTime + 500L) {
            this.lastProgressTime = System.currentTimeMillis();
            // The absolute value is stored, so -250 and -500 show as 250 and 500 while still
            // forcing the repaint.
            this.applet.LoadProgress = Math.abs(progress);
            try {
                this.applet.paint(this.applet.getGraphics());
                Thread.sleep(1L);
            }
            catch (Exception ex) {}
        }
    }
    
    void LoadVFileData(final DataInputStream Strm) throws IOException {
        final int dataSize = this.TotalVFileSize - this.VFileSize[0];
        this.loadProgress(-250);
        try {
            if (dataSize < 0 || dataSize > Integer.MAX_VALUE - 32) {
                throw new IOException("Invalid data size: " + dataSize);
            }
            this.VFileBuff = new byte[dataSize + 32];
            int i;
            // Reads whole 64 KiB chunks while more than 64 KiB remain, then the rest; for 150000
            // bytes that is two chunks at 0 and 65536 and a final 18928 bytes from 131072.
            for (i = 0; i < dataSize - 65536; i += 65536) {
                Strm.readFully(this.VFileBuff, i, 65536);
                // Computed in long so 250 * i cannot overflow; at i = 131072 of 524288 this
                // reports 62 + 250 = 312.
                this.loadProgress((int)(250L * i / dataSize) + 250);
            }
            if (i < dataSize) {
                Strm.readFully(this.VFileBuff, i, dataSize - i);
            }
        }
        catch (IOException ex) {
            // A read failure goes on to the caller, which shows the load error instead of
            // running on a partly zeroed buffer.
            ex.printStackTrace();
            throw ex;
        }
        this.loadProgress(-500);
    }
    
    int GetVFileIdx(final String FileName) {
        for (int i = 0; i < this.VFileStrTbl.length; ++i) {
            // Exact, case-sensitive match; with duplicate names the first index wins, and -1 means
            // no entry.
            if (this.VFileStrTbl[i].equals(FileName)) {
                return i;
            }
        }
        return -1;
    }
    
    void SetVFileCurPos(final int idx, final int offset) {
        // The offset is relative to the entry's start, so an entry at 20 with offset 4 gets cursor
        // 24.
        this.VFileCurPos[idx] = this.VFilePos[idx] + offset;
    }
    
    // Big-endian
    int ReadIntVFile(final int idx) {
        int pos = this.VFileCurPos[idx];
        // Masking each byte with 0xFF stops sign extension; bytes 00 00 01 02 give 258 and the
        // cursor moves on by 4.
        final int value = ((this.VFileBuff[pos++] & 0xFF) << 24) | ((this.VFileBuff[pos++] & 0xFF) << 16) | ((this.VFileBuff[pos++] & 0xFF) << 8) | (this.VFileBuff[pos++] & 0xFF);
        this.VFileCurPos[idx] = pos;
        return value;
    }
    
    // Little-endian
    int ReadIntVFile_R(final int idx) {
        int pos = this.VFileCurPos[idx];
        // The same bytes 00 00 01 02 read here give 0x02010000.
        final int value = (this.VFileBuff[pos++] & 0xFF) | ((this.VFileBuff[pos++] & 0xFF) << 8) | ((this.VFileBuff[pos++] & 0xFF) << 16) | ((this.VFileBuff[pos++] & 0xFF) << 24);
        this.VFileCurPos[idx] = pos;
        return value;
    }
    
    void SkipReadStrVFile_R(final int idx) {
        final int length = this.ReadIntVFile_R(idx);
        this.VFileCurPos[idx] += length;
    }

    String ReadStrVFile(final int idx) {
        int pos = this.VFileCurPos[idx];
        // Two-byte big-endian unsigned length, 0 to 65535, so only an empty string reaches the
        // branch below.
        final int length = ((this.VFileBuff[pos++] & 0xFF) << 8) | (this.VFileBuff[pos++] & 0xFF);
        if (length <= 0) {
            this.VFileCurPos[idx] = pos;
            return "";
        }
        String s;
        try {
            s = new String(this.VFileBuff, pos, length, "UTF8");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            s = "";
        }
        // The cursor moves past the string bytes even when decoding failed, so later reads on the
        // entry stay aligned.
        this.VFileCurPos[idx] = pos + length;
        return s;
    }
    
    byte ReadByteVFile(final int idx) {
        return this.VFileBuff[this.VFileCurPos[idx]++];
    }
    
    boolean ReadBooleanVFile(final int idx) {
        return this.VFileBuff[this.VFileCurPos[idx]++] != 0;
    }
    
    // Big-endian
    double ReadDoubleVFile(final int idx) {
        int pos = this.VFileCurPos[idx];
        final long bits = ((long)(this.VFileBuff[pos++] & 0xFF) << 56) | ((long)(this.VFileBuff[pos++] & 0xFF) << 48) | ((long)(this.VFileBuff[pos++] & 0xFF) << 40) | ((long)(this.VFileBuff[pos++] & 0xFF) << 32) | ((long)(this.VFileBuff[pos++] & 0xFF) << 24) | ((this.VFileBuff[pos++] & 0xFF) << 16) | ((this.VFileBuff[pos++] & 0xFF) << 8) | (this.VFileBuff[pos++] & 0xFF);
        this.VFileCurPos[idx] = pos;
        return Double.longBitsToDouble(bits);
    }
    
    // Little-endian
    double ReadDoubleVFile_R(final int idx) {
        int pos = this.VFileCurPos[idx];
        final long bits = (long)(this.VFileBuff[pos++] & 0xFF) | ((this.VFileBuff[pos++] & 0xFF) << 8) | ((this.VFileBuff[pos++] & 0xFF) << 16) | ((long)(this.VFileBuff[pos++] & 0xFF) << 24) | ((long)(this.VFileBuff[pos++] & 0xFF) << 32) | ((long)(this.VFileBuff[pos++] & 0xFF) << 40) | ((long)(this.VFileBuff[pos++] & 0xFF) << 48) | ((long)(this.VFileBuff[pos++] & 0xFF) << 56);
        this.VFileCurPos[idx] = pos;
        return Double.longBitsToDouble(bits);
    }
    
    /**
     * Reads the header and directory only; a null stream leaves just webParam and applet set. Any
     * read error, bad count or bad size sets VersionNo to -1 and may leave the tables partly
     * filled.
     */
    TPFile(final DataInputStream dis, Applet1 applet) {
        this.TotalVFileSize = 0;
        this.webParam = new byte[32];
        this.applet = applet;
        if (dis == null) {
            return;
        }
        this.lastProgressTime = System.currentTimeMillis();
        try {
            for (int i = 0; i < 32; ++i) {
                this.webParam[i] = dis.readByte();
            }
            // Two header bytes form each version number as first * 100 + second; bytes 3 and 5
            // give 305.
            this.VLVersionNo = this.webParam[0] * 100 + this.webParam[1];
            this.VersionNo = this.webParam[2] * 100 + this.webParam[3];
            final int count = dis.readInt();
            if (count < 0) {
                throw new IOException("Invalid file count: " + count);
            }
            this.VFileStrTbl = new String[count];
            this.VFileSize = new int[count];
            this.VFilePos = new int[count];
            this.VFileCurPos = new int[count];
            for (int j = 0; j < count; ++j) {
                this.VFileStrTbl[j] = dis.readUTF();
                this.VFileSize[j] = dis.readInt();
                // Rejects negative sizes and any size that would push the running total past
                // Integer.MAX_VALUE.
                if (this.VFileSize[j] < 0 || this.TotalVFileSize > Integer.MAX_VALUE - this.VFileSize[j]) {
                    throw new IOException("Invalid file size: " + this.VFileSize[j]);
                }
                // Offsets are counted from the end of entry 0's bytes, which LoadVFileData leaves
                // out of the buffer: for sizes 10, 20 and 30, entry 1 starts at 0 and entry 2 at
                // 20 in a 50-byte data buffer.
                this.VFilePos[j] = this.TotalVFileSize - this.VFileSize[0];
                this.VFileCurPos[j] = this.VFilePos[j];
                this.TotalVFileSize += this.VFileSize[j];
            }
        }
        catch (IOException ex) {
            this.VersionNo = -1;
            ex.printStackTrace();
        }
    }
}
