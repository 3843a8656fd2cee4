package org.renvivel.cpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.renvivel.cpl.jni.LibraryLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.SAXException;

/**
 * A request to run a recipe: the recipe, its parameter values, the input
 * frames, the directory for the products and how the products are named.
 * Every item but the recipe may be null; a request read from or written
 * to XML may also lack the recipe.
 */
public class Request {

    private final Recipe recipe_;
    private final Parameter[] params_;
    private final MarkedFrameList inFrames_;
    private File productRoot_;
    private NamingScheme namingScheme_;

    /**
     * Constructs a request.
     *
     * @param  recipe        the recipe
     * @param  params        the parameters with their values
     * @param  inFrames      the input frames
     * @param  productRoot   directory for the products
     * @param  namingScheme  how the products are named
     */
    public Request( Recipe recipe, Parameter[] params,
                    MarkedFrameList inFrames, File productRoot,
                    NamingScheme namingScheme ) {
        recipe_ = recipe;
        params_ = params;
        inFrames_ = inFrames;
        productRoot_ = productRoot;
        namingScheme_ = namingScheme;
    }

    /**
     * Constructs a copy of a request, with its own parameters and its own
     * list of input frames.
     *
     * @param  req  the request to copy
     */
    public Request( Request req ) {
        recipe_ = req.recipe_;
        if (req.params_ == null) {
            params_ = null;
        }
        else {
            params_ = new Parameter[ req.params_.length ];
            for (int i = 0; i < params_.length; i++) {
                params_[ i ] = new Parameter( req.params_[ i ] );
            }
        }
        if (req.inFrames_ == null) {
            inFrames_ = null;
        }
        else {
            inFrames_ = new MarkedFrameList();
            inFrames_.addAll( req.inFrames_ );
        }
        productRoot_ = req.productRoot_;
        namingScheme_ = req.namingScheme_;
    }

    /**
     * Constructs a request from the XML that {@link #write} writes.
     * The recipe is loaded by name and given the parameter values read.
     *
     * @param  strm    the XML
     * @param  loader  loads the recipe
     * @throws IOException  if the stream cannot be read
     * @throws CPLException  if the XML is no request, or names a recipe,
     *                       parameter or frame group that does not exist
     * @throws ParameterValueException  if a parameter refuses its value
     */
    public Request( InputStream strm, LibraryLoader loader )
            throws IOException, CPLException, ParameterValueException {
        Element root;
        try {
            DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            root = factory.newDocumentBuilder().parse( strm )
                          .getDocumentElement();
        }
        catch (ParserConfigurationException | SAXException e) {
            throw new CPLException( "Cannot read request: " + e.getMessage(),
                                    e );
        }
        Element recipeEl = getElement( root, "recipe" );
        recipe_ = recipeEl == null
                ? null
                : loader.loadRecipe( recipeEl.getAttribute( "name" ) );

        Element paramsEl = getElement( root, "parameters" );
        if (recipe_ == null || paramsEl == null) {
            params_ = null;
        }
        else {
            params_ = recipe_.getParameters();
            NodeList nodes = paramsEl.getElementsByTagName( "parameter" );
            for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element) nodes.item( i );
                getParameter( el.getAttribute( "name" ) )
                    .setValue( el.getTextContent() );
            }
        }

        Element framesEl = getElement( root, "frames" );
        if (framesEl == null) {
            inFrames_ = null;
        }
        else {
            inFrames_ = new MarkedFrameList();
            NodeList nodes = framesEl.getElementsByTagName( "frame" );
            for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element) nodes.item( i );
                FrameGroup group = null;
                if (el.hasAttribute( "group" )) {
                    try {
                        group = FrameGroup.valueOf( el.getAttribute( "group" ) );
                    }
                    catch (IllegalArgumentException e) {
                        throw new CPLException( "No such frame group: "
                                                + el.getAttribute( "group" ) );
                    }
                }
                inFrames_.add( new Frame( new File( el.getTextContent() ),
                                          el.hasAttribute( "tag" )
                                              ? el.getAttribute( "tag" )
                                              : null,
                                          group ) );
            }
        }

        Element rootEl = getElement( root, "productRoot" );
        productRoot_ = rootEl == null ? null
                                      : new File( rootEl.getTextContent() );
        Element schemeEl = getElement( root, "namingScheme" );
        namingScheme_ = schemeEl == null
                      ? null
                      : new NamingScheme( schemeEl.getAttribute( "prefix" ) );
    }

    public Recipe getRecipe() {
        return recipe_;
    }

    public Parameter[] getParameters() {
        return params_;
    }

    public MarkedFrameList getInputFrames() {
        return inFrames_;
    }

    public File getProductRoot() {
        return productRoot_;
    }

    public NamingScheme getNamingScheme() {
        return namingScheme_;
    }

    public void setProductRoot( File productRoot ) {
        productRoot_ = productRoot;
    }

    public void setNamingScheme( NamingScheme namingScheme ) {
        namingScheme_ = namingScheme;
    }

    /**
     * Writes this request as XML; items that are null are left out.
     *
     * @param  strm  the stream to write to
     * @throws IOException  if writing fails
     */
    public void write( OutputStream strm ) throws IOException {
        Document doc;
        try {
            DocumentBuilder builder =
                DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = builder.newDocument();
        }
        catch (ParserConfigurationException e) {
            throw new IOException( e.getMessage(), e );
        }
        Element root = doc.createElement( "request" );
        doc.appendChild( root );
        if (recipe_ != null) {
            addElement( root, "recipe", null )
                .setAttribute( "name", recipe_.getName() );
        }
        if (params_ != null) {
            Element paramsEl = addElement( root, "parameters", null );
            for (int i = 0; i < params_.length; i++) {
                addElement( paramsEl, "parameter", params_[ i ].getValue() )
                    .setAttribute( "name", params_[ i ].getName() );
            }
        }
        if (inFrames_ != null) {
            Element framesEl = addElement( root, "frames", null );
            for (Iterator<Frame> it = inFrames_.iterator(); it.hasNext();) {
                Frame frame = it.next();
                Element el = addElement( framesEl, "frame",
                                         frame.getFile().getPath() );
                if (frame.getTag() != null) {
                    el.setAttribute( "tag", frame.getTag() );
                }
                if (frame.getGroup() != null) {
                    el.setAttribute( "group", frame.getGroup().name() );
                }
            }
        }
        if (productRoot_ != null) {
            addElement( root, "productRoot", productRoot_.getPath() );
        }
        if (namingScheme_ != null) {
            addElement( root, "namingScheme", null )
                .setAttribute( "prefix", namingScheme_.getPrefix() );
        }

        DOMImplementationLS impl = (DOMImplementationLS) doc.getImplementation();
        LSSerializer serializer = impl.createLSSerializer();
        serializer.getDomConfig().setParameter( "format-pretty-print", true );
        LSOutput output = impl.createLSOutput();
        output.setByteStream( strm );
        output.setEncoding( "UTF-8" );
        serializer.write( doc, output );
        strm.flush();
    }

    /**
     * Appends to a script the commands that run this request with esorex:
     * writing the set of frames and the recipe configuration (next to the
     * products), then running esorex on them.
     *
     * @param  seq  the script
     */
    public void appendToScript( CommandSequence seq ) {
        String name = recipe_.getName();
        String sof = new File( productRoot_, name + ".sof" ).getPath();
        String rc = new File( productRoot_, name + ".rc" ).getPath();
        List<String> args = new ArrayList<String>();
        args.add( "esorex" );
        if (namingScheme_ != null) {
            args.addAll( Arrays.asList( namingScheme_.getEsorexOptions() ) );
        }
        if (productRoot_ != null) {
            args.add( "--output-dir=" + productRoot_.getPath() );
        }

        seq.addComment( "Request: " + this );
        StringBuffer sofText = new StringBuffer();
        if (inFrames_ != null) {
            for (Iterator<Frame> it = inFrames_.iterator(); it.hasNext();) {
                Frame frame = it.next();
                sofText.append( frame.getFile().getPath() + " "
                                + frame.getTag() + "\n" );
            }
        }
        seq.addFile( sof, sofText.toString() );
        if (params_ != null) {
            StringBuffer rcText = new StringBuffer();
            for (int i = 0; i < params_.length; i++) {
                // Empty values are left out, as EsorexInvoker does, so the
                // recipe's default applies.
                if (! params_[ i ].getValue().equals( "" )) {
                    rcText.append( params_[ i ].getName() + "="
                                   + params_[ i ].getValue() + "\n" );
                }
            }
            seq.addFile( rc, rcText.toString() );
            args.add( "--recipe-config=" + rc );
        }
        args.add( name );
        args.add( sof );
        seq.addCommand( args.toArray( new String[ 0 ] ) );
    }

    /**
     * Describes this request for the log: the Bourne shell commands that
     * run it.
     *
     * @return  the description
     */
    public String toReportString() {
        ScriptSyntax syntax = new BourneSyntax();
        CommandSequence seq = new CommandSequence( syntax );
        appendToScript( seq );
        return seq.getBuffer().substring( syntax.getHeader().length() );
    }

    /**
     * Returns the recipe name, or an empty string if there is no recipe.
     */
    public String toString() {
        return recipe_ == null ? "" : recipe_.getName();
    }

    /**
     * Returns the parameter of a name.
     *
     * @throws CPLException  if the recipe has no such parameter
     */
    private Parameter getParameter( String name ) throws CPLException {
        for (int i = 0; i < params_.length; i++) {
            if (params_[ i ].getName().equals( name )) {
                return params_[ i ];
            }
        }
        throw new CPLException( "Recipe " + recipe_.getName()
                                + " has no parameter " + name );
    }

    /**
     * Returns the first element of a name below another, or null.
     */
    private static Element getElement( Element parent, String name ) {
        return (Element) parent.getElementsByTagName( name ).item( 0 );
    }

    /**
     * Adds an element, with text if that is not null, to another.
     */
    private static Element addElement( Element parent, String name,
                                       String text ) {
        Element el = parent.getOwnerDocument().createElement( name );
        if (text != null) {
            el.appendChild( parent.getOwnerDocument().createTextNode( text ) );
        }
        parent.appendChild( el );
        return el;
    }
}
