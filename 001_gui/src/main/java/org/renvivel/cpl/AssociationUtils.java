package org.renvivel.cpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.dfs.services.data.FileAssociationNode;

/**
 * Classifies files for recipe runs from the keywords of their primary
 * FITS header (a keyword is matched by its last words, so PRO CATG also
 * matches a HIERARCH keyword ending in PRO CATG):
 * <ul>
 * <li>a file with PRO CATG is the product of an earlier recipe run: that
 *     value is its tag, and its group is CALIB;</li>
 * <li>otherwise a file with DPR TYPE is raw data: that value is its tag, and
 *     its group is RAW;</li>
 * <li>a file with neither has no tag and no group;</li>
 * <li>the grouping is the value of OBS ID, the observation the file belongs
 *     to (null without it).</li>
 * </ul>
 */
public class AssociationUtils {

    static final Logger logger = Logger.getLogger( AssociationUtils.class );
    private static final String classLogName = "AssociationUtils";
    private static final String PRODUCT_TAG_KEY = "PRO CATG";
    private static final String RAW_TAG_KEY = "DPR TYPE";
    private static final String GROUPING_KEY = "OBS ID";

    /**
     * Classifies files. A file that cannot be read gets a node without a tag.
     *
     * @param  fileList  list of File objects
     * @return  one node per file, in order
     */
    public static FileAssociationNode[] classifyFiles( List fileList ) {
        FileAssociationNode[] nodes = new FileAssociationNode[ fileList.size() ];
        int i = 0;
        for (Iterator it = fileList.iterator(); it.hasNext(); i++) {
            File file = (File) it.next();
            try {
                nodes[ i ] = classifyFile( file );
            }
            catch (IOException e) {
                logger.warn( classLogName + "::classifyFiles() - cannot read "
                             + file + ": " + e.getMessage() );
                nodes[ i ] = new FileAssociationNode( file, null, null,
                                                      new String[] { null } );
            }
        }
        return nodes;
    }

    /**
     * Classifies one file.
     *
     * @param  file  the file
     * @return  its node
     * @throws IOException  if the file cannot be read or is not FITS
     */
    public static FileAssociationNode classifyFile( File file )
            throws IOException {
        Map<String, String> header = readHeader( file );
        String tag = getValue( header, PRODUCT_TAG_KEY );
        FrameGroup group = FrameGroup.CALIB;
        if (tag == null) {
            tag = getValue( header, RAW_TAG_KEY );
            group = tag == null ? null : FrameGroup.RAW;
        }
        return new FileAssociationNode( file, tag, group,
                new String[] { getValue( header, GROUPING_KEY ) } );
    }

    /**
     * Returns the frame of a classified file.
     *
     * @param  node  the file's node
     * @return  a frame with the node's file, tag and group
     */
    public static Frame getFrameFromNode( FileAssociationNode node ) {
        return new Frame( node.getFile(), node.getTag(), node.getGroup() );
    }

    /**
     * Returns the value of the first keyword that is or ends in a key.
     */
    private static String getValue( Map<String, String> header, String key ) {
        for (Iterator<Map.Entry<String, String>> it = header.entrySet().iterator();
             it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getKey().equals( key )
                || entry.getKey().endsWith( " " + key )) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Reads the keywords and values of a primary FITS header: 80-character
     * cards up to the END card. String values lose their quotes, other
     * values their comments.
     */
    private static Map<String, String> readHeader( File file )
            throws IOException {
        Map<String, String> header = new LinkedHashMap<String, String>();
        try (InputStream in = new FileInputStream( file )) {
            byte[] buf = new byte[ 80 ];
            while (true) {
                if (in.readNBytes( buf, 0, 80 ) < 80) {
                    throw new IOException( "no FITS header: " + file );
                }
                String card = new String( buf, StandardCharsets.US_ASCII );
                if (header.isEmpty() && ! card.startsWith( "SIMPLE  =" )) {
                    throw new IOException( "no FITS header: " + file );
                }
                if (card.startsWith( "END " )) {
                    return header;
                }
                int eq = card.indexOf( '=' );
                if (eq > 0) {
                    String key = card.substring( 0, eq ).trim();
                    String value = card.substring( eq + 1 ).trim();
                    if (value.startsWith( "'" )) {
                        value = value.substring( 1, value.indexOf( '\'', 1 ) )
                                     .trim();
                    }
                    else if (value.indexOf( '/' ) >= 0) {
                        value = value.substring( 0, value.indexOf( '/' ) )
                                     .trim();
                    }
                    header.put( key, value );
                }
            }
        }
    }
}
