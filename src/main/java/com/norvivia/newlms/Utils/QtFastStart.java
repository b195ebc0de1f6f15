/*
 * fastStart lists the top-level atoms with readTopLevelAtoms and picks the first moov and the
 * first mdat. It reads the whole moov into memory and hands it to patchChunkOffsets. It then
 * writes the atoms before the first mdat, the patched moov, and every remaining atom except the
 * old moov. The shift is the moov size because everything from the first mdat on lands exactly
 * that many bytes later. The input stays open throughout so copy can seek back into it, and both
 * files are closed in finally blocks even when an exception escapes.
 */
package com.norvivia.newlms.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Rewrites a recorded MP4 so that its index (the "moov" atom) comes before the media data
 * ("mdat"), which lets a player start a download or a stream before the whole file has arrived.
 * The chunk offsets inside the index are moved by the index's size to match.
 */
public class QtFastStart {

    /**
     * Thrown for files this class refuses to rewrite: a missing moov or mdat, media data after the
     * moov, bad atom sizes, a compressed moov, or offsets that no longer fit.
     */
    public static class QtFastStartException extends Exception {
        public QtFastStartException(String message) {
            super(message);
        }
    }

    /** A top-level atom: where it starts in the file, its whole size and its four-letter type. */
    static class Atom {
        final long start;
        final long size;
        final String type;

        Atom(long start, long size, String type) {
            this.start = start;
            this.size = size;
            this.type = type;
        }
    }

    private static final int COPY_BUFFER = 64 * 1024;

    /**
     * Writes the fast-start form of in to out. Returns false, writing nothing, when the index
     * already comes before the media data.
     */
    public static boolean fastStart(File in, File out) throws IOException, QtFastStartException {
        RandomAccessFile input = new RandomAccessFile(in, "r");
        try {
            ArrayList<Atom> atoms = readTopLevelAtoms(input);
            Atom moov = null;
            int moovIndex = -1, firstMdat = -1;
            for (int i = 0; i < atoms.size(); i++) {
                Atom atom = atoms.get(i);
                // Only the first moov and the first mdat are remembered; any later mdat is dealt
                // with by the check after the ordering test.
                if (atom.type.equals("moov") && moov == null) {
                    moov = atom;
                    moovIndex = i;
                } else if (atom.type.equals("mdat") && firstMdat < 0) {
                    firstMdat = i;
                }
            }
            if (moov == null) {
                throw new QtFastStartException("No moov atom in " + in.getName());
            }
            if (firstMdat < 0) {
                throw new QtFastStartException("No mdat atom in " + in.getName());
            }
            if (moovIndex < firstMdat) {
                return false;
            }
            // An mdat after the moov keeps its place in the output, because the moov was before it
            // and is still before it, so its chunks need no shift while the others need moov.size.
            // One shift for all offsets cannot serve both, so such files are refused.
            for (int i = moovIndex + 1; i < atoms.size(); i++) {
                if (atoms.get(i).type.equals("mdat")) {
                    throw new QtFastStartException("Media data after the moov atom is not supported");
                }
            }
            if (moov.size > Integer.MAX_VALUE) {
                throw new QtFastStartException("The moov atom is too large");
            }

            ByteBuffer moovData = ByteBuffer.allocate((int) moov.size);
            // An absolute-position read, so the file pointer is untouched; flip then sets the
            // limit to the bytes read and the position to 0, which the write below relies on.
            input.getChannel().read(moovData, moov.start);
            moovData.flip();
            // Patching starts after the first 8 bytes, the moov's size and type. Example: ftyp at
            // 0 (24 bytes), mdat at 24 (1000 bytes), moov at 1024 (500 bytes); the output is ftyp,
            // then moov at 24, then mdat at 524, so a chunk offset of 40 becomes 540.
            patchChunkOffsets(moovData, 8, moovData.limit(), moov.size);

            OutputStream output = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[COPY_BUFFER];
                for (int i = 0; i < firstMdat; i++) {
                    copy(input, atoms.get(i), output, buffer);
                }
                // array() is the heap array behind allocate, starting at index 0, so writing up to
                // limit writes exactly the patched atom.
                output.write(moovData.array(), 0, moovData.limit());
                for (int i = firstMdat; i < atoms.size(); i++) {
                    if (i != moovIndex) {
                        copy(input, atoms.get(i), output, buffer);
                    }
                }
            } finally {
                output.close();
            }
            return true;
        } finally {
            input.close();
        }
    }

    /**
     * Steps through the file from offset 0 by each atom's declared size, recording start, size and
     * type; it stops once fewer than 8 bytes remain for a header.
     */
    static ArrayList<Atom> readTopLevelAtoms(RandomAccessFile input) throws IOException, QtFastStartException {
        ArrayList<Atom> atoms = new ArrayList<>();
        long length = input.length();
        long position = 0;
        byte[] type = new byte[4];
        while (position + 8 <= length) {
            input.seek(position);
            // The 32-bit size field is unsigned, so it is masked into a long; e.g. bytes ff ff ff
            // f0 give 4294967280, not -16.
            long size = input.readInt() & 0xffffffffL;
            input.readFully(type);
            // A size of 1 means a 64-bit size follows the type. A size of 0 means the atom runs to
            // the end of the file, e.g. an atom at offset 1000 of a 5000-byte file is then 4000
            // bytes.
            if (size == 1) {
                size = input.readLong();
            } else if (size == 0) {
                size = length - position;
            }
            // A size under 8 cannot hold its own header and would stall or misalign the walk; a
            // size reaching past the end means the file is truncated or corrupt.
            if (size < 8 || position + size > length) {
                throw new QtFastStartException("Bad atom size at offset " + position);
            }
            // ISO-8859-1 turns each byte into one char, so the type compares directly with "moov"
            // and "mdat"; typeAt decodes the same way.
            atoms.add(new Atom(position, size, new String(type, "ISO-8859-1")));
            position += size;
        }
        return atoms;
    }

    /**
     * Walks the atoms in data between from and to, going into the containers that lead to the
     * sample tables, and adds shift to every chunk offset of the stco and co64 tables.
     */
    static void patchChunkOffsets(ByteBuffer data, int from, int to, long shift) throws QtFastStartException {
        int position = from;
        while (position + 8 <= to) {
            long size = data.getInt(position) & 0xffffffffL;
            String type = typeAt(data, position + 4);
            int header = 8;
            // With a 64-bit size the children and table fields start 16 bytes in instead of 8,
            // which header carries into the offsets below.
            if (size == 1) {
                size = data.getLong(position + 8);
                header = 16;
            } else if (size == 0) {
                size = to - position;
            }
            // Since position + size is at most to, which is an int, the cast to int below cannot
            // overflow.
            if (size < header || position + size > to) {
                throw new QtFastStartException("Bad atom size in the moov atom");
            }
            int end = (int) (position + size);
            switch (type) {
                // Offsets inside a compressed moov cannot be patched in place.
                case "cmov":
                    throw new QtFastStartException("Compressed moov atoms are not supported");
                case "trak":
                case "mdia":
                case "minf":
                case "stbl":
                    // Only these containers are entered, as they form the path from trak down to
                    // stco and co64; every other atom is skipped whole.
                    patchChunkOffsets(data, position + header, end, shift);
                    break;
                case "stco": {
                    // After the header come 4 bytes of version and flags, then the entry count,
                    // then the entries. The loop also stops at end, so a count larger than the
                    // table cannot reach past the atom.
                    int count = data.getInt(position + header + 4);
                    int entry = position + header + 8;
                    for (int i = 0; i < count && entry + 4 <= end; i++, entry += 4) {
                        // The stored entry is unsigned, so it is masked before adding; e.g.
                        // 4294967000 plus a shift of 500 exceeds 4294967295 and is refused rather
                        // than wrapped.
                        long offset = (data.getInt(entry) & 0xffffffffL) + shift;
                        if (offset > 0xffffffffL) {
                            throw new QtFastStartException("Chunk offset does not fit in 32 bits");
                        }
                        data.putInt(entry, (int) offset);
                    }
                    break;
                }
                case "co64": {
                    int count = data.getInt(position + header + 4);
                    int entry = position + header + 8;
                    for (int i = 0; i < count && entry + 8 <= end; i++, entry += 8) {
                        // co64 entries are 8 bytes wide, so the sum is stored directly.
                        data.putLong(entry, data.getLong(entry) + shift);
                    }
                    break;
                }
                default:
                    break;
            }
            position = end;
        }
    }

    /**
     * Uses absolute gets, leaving the buffer's position alone. The & 0xff keeps bytes 128 to 255
     * as chars 128 to 255, matching the ISO-8859-1 decoding in readTopLevelAtoms.
     */
    private static String typeAt(ByteBuffer data, int position) {
        char[] chars = new char[4];
        for (int i = 0; i < 4; i++) {
            chars[i] = (char) (data.get(position + i) & 0xff);
        }
        return new String(chars);
    }

    /**
     * Seeks to the atom's start on every call, so atoms can be copied in any order; this is what
     * lets fastStart leave out the old moov.
     */
    private static void copy(RandomAccessFile input, Atom atom, OutputStream output, byte[] buffer) throws IOException {
        input.seek(atom.start);
        long remaining = atom.size;
        while (remaining > 0) {
            int read = input.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            // -1 means the file ended before the atom's declared size was reached.
            if (read < 0) {
                throw new IOException("Unexpected end of file");
            }
            output.write(buffer, 0, read);
            remaining -= read;
        }
    }
}
