package com.sap.vmc.profiling;

import com.sap.vmc.profiling.exception.IllegalDataFormatException;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * This class loads the mapping information and the event stream and offers the
 * accessor to read this information. Internally this is implemented by just
 * reading from the disk.
 *
 */
public final class ProfilingFileInputStream extends InputStream {
    /**
     * Each chunk starts with a 4-byte header. Reads skip past it, so currentOffset counts from 4
     * up to the chunk length.
     */
    private static final int CHUNK_HEADER_SIZE = 4;

    private final RandomAccessFile file;

    /**
     * The mapping file chunk offsets and lengths.
     */
    private long[] mappingFileChunkOffsets;

    private long[] eventFileChunkOffsets;

    private int[] mappingFileChunkLengths;

    private int[] eventFileChunkLengths;
    
    private boolean isReadMap;

    private int currentIndex;
    
    /**
     * The current offset within the current chunk.
     */
    private int currentOffset;

    /**
     * The length of the current chunk.
     */
    private int currentLength;
    
    /**
     * Opens the file, reads the chunk directory, and positions the stream just after the header of
     * the first mapping chunk. All mapping chunks are read first, then all event chunks, as one
     * continuous stream.
     */
    ProfilingFileInputStream(String fileName) throws IOException {
        file = new RandomAccessFile(fileName, "r");
        createHeaderInformation();
        
        isReadMap = true;
        
        /* Try to jump to the very first chunk */
        currentIndex = 0;
        file.seek(mappingFileChunkOffsets[currentIndex] + CHUNK_HEADER_SIZE);
        currentOffset = CHUNK_HEADER_SIZE;
        currentLength = mappingFileChunkLengths[currentIndex];
    }

    @Override
    public int read() throws IOException {
        // At the end of a chunk the stream moves on to the next one. It returns -1 only after the
        // last event chunk.
        while (currentOffset >= currentLength) {
            if (!getNextFileChunk()) {
                return -1;
            }
        }
        currentOffset++;
        return file.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        while (currentOffset >= currentLength) {
            if (!getNextFileChunk()) {
                return -1;
            }
        }
        // 'len' based read may not go beyond current chunk ...
        int numberBytesToRead = len < currentLength - currentOffset ? len : currentLength - currentOffset;

        int retValue = file.read(b, off, numberBytesToRead);
        if (retValue != -1) {
            currentOffset += retValue;
        }

        return retValue;
    }

    @Override
    public void close() throws IOException {
        file.close();
        
        // After close the arrays are null, so any further read fails with NullPointerException
        // instead of reading a closed file.
        mappingFileChunkLengths = null;
        mappingFileChunkOffsets = null;
        eventFileChunkLengths = null;
        eventFileChunkOffsets = null;
    }

    private void createHeaderInformation() throws IOException {
        /* First read the fields at the head */
        int numberMappingFileChunks = file.readInt();
        int numberEventFileChunks = file.readInt();

        // Both chunk counts must be nonzero; otherwise the constructor could not seek to a first
        // chunk.
        if (numberMappingFileChunks == 0 || numberEventFileChunks == 0) {
            throw new IllegalDataFormatException();
        }

        mappingFileChunkOffsets = new long[numberMappingFileChunks];
        eventFileChunkOffsets = new long[numberEventFileChunks];

        mappingFileChunkLengths = new int[numberMappingFileChunks];
        eventFileChunkLengths = new int[numberEventFileChunks];

        /* Read the mapping and event file chunk information */
        for (int i = 0; i < numberMappingFileChunks; i++) {
            mappingFileChunkOffsets[i] = file.readLong();
            mappingFileChunkLengths[i] = file.readInt();
        }

        for (int i = 0; i < numberEventFileChunks; i++) {
            eventFileChunkOffsets[i] = file.readLong();
            eventFileChunkLengths[i] = file.readInt();
        }
    }

    private boolean getNextFileChunk() throws IOException {        
        if (isReadMap) {
            currentIndex++;

            if (currentIndex == mappingFileChunkOffsets.length) {
                isReadMap = false;
                // Set to -1 so the increment in the event branch below lands on index 0. The same
                // call therefore switches straight from the last mapping chunk to the first event
                // chunk.
                currentIndex = -1;
            } else {
                file.seek(mappingFileChunkOffsets[currentIndex] + CHUNK_HEADER_SIZE);
                currentOffset = CHUNK_HEADER_SIZE;
                currentLength = mappingFileChunkLengths[currentIndex];
            }
        }

        if (!isReadMap) {
            currentIndex++;

            if (currentIndex == eventFileChunkOffsets.length) {
                return false;
            }

            file.seek(eventFileChunkOffsets[currentIndex]);

            // Read the chunk header, which holds an offset ...
            int offset = file.readInt();
            currentOffset = CHUNK_HEADER_SIZE;
            currentLength = eventFileChunkLengths[currentIndex];

            // For the very first event chunk, the bytes up to that offset
            // are skipped.
            if (currentIndex == 0) {
                file.skipBytes(offset);
                currentOffset += offset;
            }
        }

        return true;
    }
}
