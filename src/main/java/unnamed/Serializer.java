package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** 
 * Wraps ObjectOutputStream/ObjectInputStream handling inside an easy-to-use API.
 */
public final class Serializer {
    private Serializer() { }
    
    
    /** 
     * Reads an object from the given file.  You're expected to know what type of object
     * is encoded within.
     * 
     * The caller must handle the following exception conditions:
     * 
     * IOException - If any of the usual Input/Output related exceptions occur.
     * ClassNotFoundException - If the Class of a serialized object cannot be found.
     *
     * @param file
     * @return The object
     */
    public static Object readFromFile(File file) throws IOException, ClassNotFoundException {
    	FileInputStream fis = null;
        
        try {
        	fis = new FileInputStream(file);
        
            // The whole file is loaded into memory at once, and its length must fit in an int.
            final byte[] bytes = new byte[(int)file.length()];
            new DataInputStream(fis).readFully(bytes);
            
            return deserialize(bytes);
        } finally {
            // Runs whether reading or deserializing succeeded or threw. The exception still
            // propagates to the caller.
            FileUtils.closeQuietly(fis);
        }
    }
    
    /** 
     * Performs the inner-serialization work of reading the object from the stream.
     * 
     * IOException - If any of the usual Input/Output related exceptions occur.
     * ClassNotFoundException - If the Class of a serialized object cannot be found.
     * 
     * @param bytes
     * @return The object
     */
    public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
    	// Each call builds a fresh stream, so the bytes must contain one complete serialized
    	// stream starting with its header.
    	final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        // The constructor reads the stream header immediately. Empty or non-serialized bytes throw
        // here, before readObject.
        final ObjectInputStream ois = new ObjectInputStream(bais);
        
        return ois.readObject();
    }
    
    
    /** 
     * Saves the given object to a file.
     * 
     * The caller must handle the possible IOException.
     * 
     * @param object Must implement the Serializable/Externalizable interface.
     * @param file
     * @throws IOException For all related Input/Output exceptions.
     */
    public static void writeToFile(Object object, File file) throws IOException {
    	FileOutputStream fos = null;
        
        try {
        	// Serializing runs before opening truncates an existing file, so a serialization failure
        	// leaves the file untouched.
        	final byte[] data = serialize(object);
        	fos = new FileOutputStream(file);
        	fos.write(data);
        	// Closing explicitly lets a close failure surface as an IOException. The quiet close
        	// in finally then only covers the failure paths.
        	fos.close();
        }
        finally {
            FileUtils.closeQuietly(fos);
        }
    }
    
    /** 
     * Performs the inner-serialization work of sending the object to a stream.
     *
     * The caller must handle the following exception conditions:
     *
     * IOException - For all related Input/Output exceptions.
     * NotSerializableException - Some object to be serialized does not
     * implement the java.io.Serializable interface.
     * InvalidClassException - Something is wrong with a class used by serialization.
     * 
     * @param object Must implement the Serializable/Externalizable interface.
     */
    public static byte[] serialize(Object object) throws IOException {
    	final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The constructor writes the stream header into baos straight away.
        final ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        
        return baos.toByteArray();
    }
}
