import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OtherUtils {
  // -------------------- private 常數 --------------------

  private static final int BUFFER_SIZE = 64 * 1024;
  /**
   * Created on first use of the two-argument copy and shared by every caller of it.
   */
  private static byte[] BUFFER = null;

  // -------------------- public 成員方法 --------------------

  /**
   * 從輸入串流拷貝資料到輸出串流，並可指定暫用記憶體 (buffer) 的大小
   * @param src 輸入串流
   * @param dest 輸出串流
   * @param bufferSize 暫用記憶體的大小
   * @return 傳回拷貝的資料量，以 long 型態呈現
   * @throws IOException 任何一環發生錯誤時丟出
   * @see #bufStreamCopy(InputStream, OutputStream, byte[])
   */
 // 產生專門用在 bufStreamCopy 運作時之暫用記憶體
  public static long bufStreamCopy(InputStream src
                                  , OutputStream dest
                                  , int bufferSize) throws IOException {
    // A fresh buffer on each call, so callers don't wait on the shared one.
    return bufStreamCopy(src, dest, new byte[bufferSize]);
  }

  /**
   * 從輸入串流拷貝資料到輸出串流，但採用內建共用之暫用記憶體，因此會互斥
   * @param src 輸入串流
   * @param dest 輸出串流
   * @return 傳回拷貝的資料量，以 long 型態呈現
   * @throws IOException 任何一環發生錯誤時丟出
   * @see #bufStreamCopy(InputStream, OutputStream, byte[])
   */
  // 產生專門用在 bufStreamCopy 運作時之互斥暫用記憶體
  public static synchronized long bufStreamCopy(InputStream src, OutputStream dest) throws IOException {
    if(BUFFER == null)
      BUFFER = new byte[BUFFER_SIZE];
    // Callers of the shared buffer are serialized, from its creation on, so two copies never
    // overwrite each other's data.
    synchronized(BUFFER) {
      return bufStreamCopy(src, dest, BUFFER);
    }
  }

  /**
   * 從輸入串流拷貝資料到輸出串流，並可指定暫用記憶體 (buffer)
   * @param src 輸入串流
   * @param dest 輸出串流
   * @param buffer 暫用記憶體，暫用空間取決於傳入的 byte 陣列的大小
   * @return 傳回拷貝的資料量，以 long 型態呈現
   * @throws IOException 任何一環發生錯誤時丟出
   */
  public static long bufStreamCopy(InputStream src, OutputStream dest, byte[] buffer) throws IOException {
    long total = 0L;
    int len;
    // Copies until end of stream. The count is a long, so streams over 2 GB are counted correctly.
    for(len = src.read(buffer, 0, buffer.length); len != -1; len = src.read(buffer, 0, buffer.length)) {
      dest.write(buffer, 0, len);
      total += len;
    }
    // Flushes once at the end. Neither stream is closed, so the caller keeps ownership of both.
    dest.flush();
    return total;
  }

}
