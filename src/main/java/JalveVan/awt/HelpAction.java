package JalveVan.awt;

import JalveVan.JalveVanUtils;

import java.applet.AppletContext;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.StyledEditorKit;

/**
 * <p>An <code>Action</code> that shows a url's contents
 */
public class HelpAction extends AbstractAction
   implements PropertyChangeListener
{
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * C O N S T A N T S
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
   /**
    * <p>the key used to retrieve the Locator property from the <code>Action</code>
    * on which this <code>HelpAction</code> is derived.
    */
	  public static final String HELP_URL="HelpURL";
	  
    /**
    * <p>the key used to retrieve the HTML target property from the <code>Action</code>
    * that invoked this <code>HelpAction</code>.
    */
    public static final String URL_TARGET = "url_target";
    
    /**
    * <p>the default HTML target for url's loaded into an <code>AppletContext</code>.
    */
    public static final String DEFAULT_TARGET = "help";
		  
		 /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	    * P R I V A T E   S T A T I C   A T T R I B U T E S
	    * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	    private static final Object target_lock;

	    /**
	     * Appended to each generated target name so every call to getUniqueTarget gives a new
	     * name. Guarded by target_lock.
	     */
	    private static int target_count=0;

	    /**
	     * Holds two kinds of entries: a target name mapped to its help JFrame, and an
	     * AppletContext mapped to its target name.
	     */
	    private static final Hashtable target_table;

	    /**
	     * When a context is present as a key, help for it opens in the built-in frame; when it is
	     * absent, help opens in the browser. The stored value is never read.
	     */
	    private static final Hashtable method_table;
	    
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * S T A T I C   I N I T I A L I Z E R
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
   static
   {
   	target_lock=new Object();
   	target_table=new Hashtable(1);
   	method_table=new Hashtable(1);
   }
   
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * A T T R I B U T E S
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
   private transient AppletContext context;
   
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * C O N S T R U C T O R S
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
   /**
    * <p>Creates a new <code>HelpAction</code>.
    *
    * @param context the <code>AppletContext</code> in which the url should be
    *    opened.
    * @param name the name of the Help <code>Action</code>
    * @param url the url that will be displayed
    */
   public HelpAction(AppletContext context, String name, URL url)
   {
   	this(context,name,url,(String)null);
   }
   
   /**
    * <p>Creates a new <code>HelpAction</code>.
    *
    * @param context the <code>AppletContext</code> in which the url should be
    *    opened.
    * @param name the name of the Help <code>Action</code>
    * @param base the url of the "root" of the help system
    * @param url the relative name of the url that will be displayed
    */
   public HelpAction(AppletContext context, String name, URL base, String url)
   {
   	super(name);
   	
   	this.context=context;
   	// Listening to itself lets every later HELP_URL change update the enabled state through
   	// propertyChange.
   	addPropertyChangeListener(this);
   	
   	// With url null, base itself is the page to show.
   	if (url!=null)
   	{
   		URL tmp=null;
   		
   		try{tmp=new URL(base,url);}
   		catch (MalformedURLException e)
   		{
   			// A malformed relative url disables the action, and null is stored as the help URL
   			// below.
   			setEnabled(false);
   		}
   		base=tmp;
   	}
   	
   	putValue(HELP_URL,base);
   }
   
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * P U B L I C   O V E R R I D E N   F U N C T I O N S
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
   public final void actionPerformed(ActionEvent event)
  {
  	Object tmp=getValue(HELP_URL);
  	Object ret=getValue(URL_TARGET);
  	// An explicit URL_TARGET value wins; otherwise each context has its own default target.
  	String where=(ret!=null?ret.toString():getDefaultTarget(context));
  	
  	if (tmp!=null)
  	{
  		// A non-URL value is parsed from its text. If it cannot be parsed, the action silently
  		// does nothing.
  		if (!(tmp instanceof URL))
  		{
  			try{tmp=new URL(tmp.toString());}
  			catch (MalformedURLException e){return;}
  		}
  		
  		if (isUsingBrowser(context))
  			context.showDocument((URL)tmp,where);
  		else
  			try
  			{
  				JFrame helpFrame;
  				JTextPane pane;
  				JScrollPane sc;
  				Component cmp;
  				
  				sc=null;
  				pane=null;
  				
  				// There is one frame per target name. Actions that share a target reuse the same
  				// window, and the new page replaces the old one.
  				helpFrame=(JFrame)target_table.get(where);
  				
  				if (helpFrame==null)
  				{
  					helpFrame=new JFrame();
  					helpFrame.setSize(600,450);
  					// Only a newly created frame is sized and centred; a reused frame keeps its
  					// place.
  					JalveVanUtils.centerComponent(helpFrame,event.getSource());
  					target_table.put(where,helpFrame);
  				}
  				
  				helpFrame.setTitle(getValue(NAME).toString());
  				cmp=helpFrame.getContentPane();
  				
				  // The content pane and text pane are looked up again on each call and rebuilt
				  // only when missing.
				  if (cmp instanceof JScrollPane)
				  	sc=(JScrollPane)cmp;
				  
				  if (sc==null)
				  {
				  	sc=new JScrollPane();
				  	helpFrame.setContentPane(sc);
				  }
				  
				  cmp=sc.getViewport().getView();
				  if (cmp instanceof JTextPane)
				  	pane=(JTextPane)cmp;
				  	
				  if (pane==null)
				  {
				  	final JTextPane o;
				  	final JFrame f;
				  	
				  	f=helpFrame;
				  	pane=(o=new JTextPane()
				  	{
				  		// A kit that is already a StyledEditorKit, such as the HTML kit, is kept.
				  		// Any other content type falls back to a plain StyledEditorKit so the pane
				  		// can still show it.
				  		public final EditorKit getEditorKitForContentType(String type)
				  		{
				  			EditorKit ret;
				  			
				  			ret=super.getEditorKitForContentType(type);
				  			if (ret==null || !(ret instanceof StyledEditorKit))
				  				ret=new StyledEditorKit();
				  			
				  			return(ret);
				  		}
				  	});
				  	sc.getViewport().setView(pane);
				  	pane.addHyperlinkListener(new HyperlinkListener()
				  	{
				  		public final void hyperlinkUpdate(HyperlinkEvent evt)
				  		{
				  			if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
				  			{
				  				try
				  				{
				  					// Activated links load into this same pane rather than opening
				  					// a new window.
				  					o.setPage(evt.getURL());
				  					
				  					final Document doc=o.getDocument();
				  					// The listener sets the frame title from the loaded document.
				  					// It shows "No title" until a title appears, then removes
				  					// itself.
				  					if (doc!=null)
				  						doc.addDocumentListener(new DocumentListener()
				  						{
				  							public final void changedUpdate(DocumentEvent evt){}
				  							
				  							public final void insertUpdate(DocumentEvent evt)
				  							{
				  		  						Object ret;
				  		  				    
				  		  						ret=doc.getProperty(Document.TitleProperty);
				  		  						if (ret==null)
				  		  							f.setTitle("No title");
				  		  						else
				  		  						{
				  		  							f.setTitle(ret.toString());
				  		  							doc.removeDocumentListener(this);
				  		  						}
				  							}
				  							
				  							public final void removeUpdate(DocumentEvent evt){}
				  						});
				  				}
					  			catch (Exception e)
					  			{
					  			  e.printStackTrace();
					  			  JalveVanUtils.showExceptionDialog(o,e,"Could not load URL:");
					  			}
				  			}
				  		}
				  	});
				  }
			  	
  				pane.setPage((URL)tmp);
				  pane.setEditable(false);
        helpFrame.show();
			}
  			catch (Exception e)
  			{
  			  e.printStackTrace();
  			  JalveVanUtils.showExceptionDialog(null,e,"Could not load help file:");
  			}  					    
  	}
  }
   
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * P U B L I C   S T A T I C   F U N C T I O N S
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
   public static JCheckBoxMenuItem getBrowserOptionMenuItem(final AppletContext _ctx)
   {
   	final JCheckBoxMenuItem jcbmi;
   	
   	jcbmi=new JCheckBoxMenuItem("Show help in browser",isUsingBrowser(_ctx));
   	// With no applet context there is no browser to switch to, so the item is unchecked and
   	// disabled.
   	if (_ctx==null)
   		jcbmi.setEnabled(false);
   	else
   		jcbmi.addItemListener(new ItemListener()
   		{
   			public final void itemStateChanged(ItemEvent evt)
   			{
   				setUsingBrowser(_ctx,jcbmi.isSelected());
   			}
   		});
   	return(jcbmi);
   }
   
   public static String getDefaultTarget(AppletContext context)
   {
   	String ret;
   	
   	if (context==null)
   		return(DEFAULT_TARGET);
   		
   	// Stored back so a context keeps the same target name on every call.
   	ret=(String)target_table.get(context);
   	if (ret==null)
   		ret=getUniqueTarget();
   	target_table.put(context,ret);
   	
   	return(ret);
   }
   
   public static String getUniqueTarget()
   {
   	synchronized (target_lock)
   	{
   		// Built from DEFAULT_TARGET, the lock's text and the counter. Successive calls differ only
   		// in the trailing count: ...0, ...1, and so on.
   		return(DEFAULT_TARGET + target_lock.toString() + target_count++);
   	}
   }
   
   public static boolean isUsingBrowser(AppletContext context)
   {
   	// The browser is the default whenever a context exists; a null context always uses the
   	// built-in frame.
   	return(context!=null && method_table.get(context)==null);
   }
   
   public final void propertyChange(PropertyChangeEvent evt)
   {
   	if (HELP_URL.equals(evt.getPropertyName()))
   	{
   		Object ret=evt.getNewValue();
   		
   		// Only a URL value enables the action. Null or a value of any other type, a String
   		// included, disables it.
   		setEnabled(ret!=null && (ret instanceof URL));
   	}
 	}
   
   public static void setUsingBrowser(AppletContext context, boolean val)
   {
   	if (context!=null)
   	{
   		if (val)
   			method_table.remove(context);
   		else
   			method_table.put(context,new Boolean(false));
   	}
   }
}
