/*
 * Interface for a data source that is written, read, flushed and closed.
 */
package unnamed;

interface DataSource2 {

    void write(long l, String s);

    DataReader getReader();

    byte[] readBytes();

    void close();

    void flush();
}
