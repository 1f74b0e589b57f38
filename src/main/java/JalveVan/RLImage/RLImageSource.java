package JalveVan.RLImage;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is able to produce the useful stuff from an <code>RLImageFile</code>
 * instance.  So you can connect an ImageConsumer to it or call its startProduction()
 * method.  The pixels are sent by <code>RLImageProduction</code> threads
 * (inner class of this class).
 *
 * @see RLImageFile
 *
 */
public class RLImageSource implements ImageProducer {

   /**
    * tag for an error condition.
    */
   private final static int STATUS_ERROR = RLImageFile.STATUS_ERROR;

   /**
    * tag for completely loaded data.
    */
   private final static int STATUS_COMPLETE = RLImageFile.STATUS_COMPLETE;

   /**
    * tag for loading data.
    */
   private final static int STATUS_LOADING = RLImageFile.STATUS_LOADING;

   /**
    * tag for initialization mode.
    */
   private final static int STATUS_INITTING = RLImageFile.STATUS_INITTING;

   /**
    * contains the actual source file.
    */
   private RLImageFile img;

   /**
    * Converts run indices to RGB. Consumers are always told the default RGB model.
    */
   private ColorModel cmdl;

   /**
    * When true, finished consumers are kept in cdone so changeColorModel can resend the image to
    * them.
    */
   private boolean changeable;

   /**
    * empty property table handed to the consumers.
    */
   private Hashtable props;


   /**
    * Holds consumers waiting for loading source data.
    */
   private Vector cpend;

   /**
    * Holds consumers that already got the source data.
    */
   private Vector cdone;

   /**
    * Holds RLImageProduction's waiting for sending the data.  Also holds signal
    * if productions have been started (if ppend != null).
    */
   private Vector ppend;

   /**
    * owns imagefile and a colormodel.  indicates the colormodel to be used
    * later when {@link #changeColorModel} is called.
    */
   public RLImageSource(RLImageFile img, ColorModel cm) {
      this(img,cm,false);
   }
   
   /**
    * owns imagefile and a colormodel.  indicates the colormodel to be used
    * later when {@link #changeColorModel} is called.
    */
   public RLImageSource(RLImageFile img, ColorModel cm,
                        boolean changeable) {
      if (img == null) {
         throw new IllegalArgumentException ("img was null");
      }
      if (cm == null) {
         throw new IllegalArgumentException ("cm was null");
      }
      this.img = img;
      this.cmdl = cm;
      this.changeable = changeable;
      // Same lock as the file's status changes, so the status check and registerProducer cannot
      // interleave with loading starting or failing.
      synchronized (img) {
         // The vectors stay null here. Every public method tests for STATUS_ERROR before using
         // them.
         if (img.getStatus() == STATUS_ERROR) {
            //cry, do nothing but pray there won't be consumers :-)
         } else {
            props = new Hashtable(0);
            cpend = new Vector();
            if (this.changeable) {
               cdone = new Vector();
            }
            // ppend stays null until productions start. An INITTING file calls startProduction
            // once its header is read.
            if (img.getStatus() == STATUS_INITTING) {
               ppend = null;
            } else {
               // indicates that we're loading data.
               ppend = new Vector();
            }
            img.registerProducer(this);
         }
      }
   }

   /**
    * adds the ImageConsumer to a Vector holding all that await source
    * data.  They get fed when {@link #startProduction(ImageConsumer)} is
    * called.
    */
   public synchronized void addConsumer(ImageConsumer ic) {
      if (img.getStatus() == STATUS_ERROR) {
         ic.imageComplete(ImageConsumer.IMAGEERROR);
         return;
      }
      if (isConsumer(ic)) {
         // already registered.
         return;
      }
      cpend.addElement(ic);
      // Once productions have started, startProduction() no longer sends dimensions, so late
      // consumers get them here.
      if (ppend != null) {
         // sometimes a RLImageSource object is created that gets added a
         // consumer much later than the whole image started loading so we
         // have to account for that case.

         // give them the standart RGB color model only!
         ic.setDimensions(img.getWidth(), img.getHeight());
         ic.setProperties(props);
         ic.setColorModel(ColorModel.getRGBdefault());
      }
   }

   /**
    * Sets another color model to compute the RGB values for each pixel.
    * This method stops all productions immediately
    * and adds the ImageConsumers that listened to this source to a new vector.
    * Then a new <code>RLImageProduction</code> is being started.
    */
   public void changeColorModel(ColorModel cm) {
      synchronized (this) {
         if (cm != null) {
            cmdl = cm;
         }
         if (img.getStatus() == STATUS_ERROR || !changeable) {
            return;
         }
      }
      // Called outside the lock because it joins productions, whose doneProduction needs this
      // lock.
      stopProductions();
      synchronized (this) {
         // The stopped productions have moved their consumers into cdone through doneProduction.
         if (changeable && !cdone.isEmpty()) {
            // resend the pixels with the new color model.
            Thread t = new RLImageProduction(this,cdone);
            cdone = new Vector();
            t.start();
            // Added so later stops and isConsumer calls see the new production.
            ppend.addElement(t);
         }
      }
   }

   /**
    * called by a production when it has finished.
    */
   private final synchronized void doneProduction(RLImageProduction t) {
      // Only a changeable source keeps consumers for a resend.
      if (ppend.removeElement(t) && changeable) {
         Vector peon = t.getConsumers();
         for (int i = peon.size(); i-- > 0; ) {
            cdone.addElement(peon.elementAt(i));
         }
      }
   }

   /**
    * checks whether an imageconsumer is already connected to this source.
    * It might still be the case that the user adds one ImageConsumer several
    * times.  But hopefully this is not the case.
    */
   public synchronized boolean isConsumer(ImageConsumer ic) {
      // this is a very expansive method to be executed.
      if (img.getStatus() == STATUS_ERROR) {
         // well ... the question is: was he a consumer ever?
         return false;
      }
      if (cpend.contains(ic)) {
         return true;
      }
      if (changeable && cdone.contains(ic)) {
         return true;
      }
      if (ppend != null) {
         // check the pending productions currently active
         for (int i = ppend.size(); i-- > 0; ) {
            if (((RLImageProduction) ppend.elementAt(i)).isConsumer(ic)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * called when some errors occured.
    */
   final void loadError() {
      // every pending and done consumer gets an IMAGEERROR, then the
      // productions are stopped.
      synchronized (this) {
         for (int i = cpend.size(); i-- > 0; ) {
            ((ImageConsumer) cpend.elementAt(i)).imageComplete(
                                   ImageConsumer.IMAGEERROR);
         }
         if (changeable) {
            for (int i = cdone.size(); i-- > 0; ) {
               ((ImageConsumer) cdone.elementAt(i)).imageComplete(
                                    ImageConsumer.IMAGEERROR);
            }
         }
         // Set so that productions ending during the stop below leave cdone alone.
         changeable = false;
      }
      // Outside the lock for the same join reason as in changeColorModel. The productions report
      // IMAGEERROR themselves, because the file status is ERROR.
      stopProductions();
      synchronized (this) {
         // we don't wait for GC to take out these recycled Elements.
         cpend=null;
         cdone=null;
         ppend=null;
      }
   }

   /**
    * removes an imageconsumer from anywhere it could live in it.
    */
   public synchronized void removeConsumer(ImageConsumer ic) {
      if (img.getStatus() == STATUS_ERROR) {
         return;
      }
      if (cpend.removeElement(ic)) {
         return;
      }
      if (changeable && cdone.removeElement(ic)) {
         return;
      }
      if (ppend != null) {
         // check the pending productions currently active
         for (int i = ppend.size(); i-- > 0; ) {
            if (((RLImageProduction) ppend.elementAt(i)).removeConsumer(ic)) {
               return;
            }
         }
      }
   }

   /**
    * Sends the whole image again to the given consumer.
    */
   public void requestTopDownLeftRightResend(ImageConsumer ic) {
      removeConsumer(ic);
      startProduction(ic);
   }

   /**
    * This method is the one that really fuels the ImageConsumer with data.
    * It is called by <code>RLImageFile</code> when loading starts and by
    * {@link #startProduction(ImageConsumer)}.
    */
   final synchronized void startProduction() {
      // The first call sends dimensions to consumers queued before loading started. Later ones got
      // them in addConsumer.
      if (ppend == null) { // needed for lazy creation
         ppend = new Vector();
         // give them the standart RGB color model for only this round.
         int i = cpend.size();
         while (i-- > 0) {
            ImageConsumer ic = (ImageConsumer) cpend.elementAt(i);
            ic.setDimensions(img.getWidth(), img.getHeight());
            ic.setProperties(props);
            ic.setColorModel(ColorModel.getRGBdefault());
         }
      }
      if (!cpend.isEmpty()) {
         // One thread serves all pending consumers. It keeps the old vector after cpend is
         // replaced.
         Thread peon = new RLImageProduction(this, cpend);
         peon.start();
         ppend.addElement(peon);
         // the pending consumers now belong to the started production.
         cpend = new Vector();
      }
   }

   /**
    * Adds the consumer and starts a production for it if the
    * ImageFile is already loading.
    */
   public synchronized void startProduction(ImageConsumer ic) {
      addConsumer(ic);
      // Before the file starts loading, the consumer just waits in cpend.
      if (ppend == null) {
         return;
      }
      startProduction();
   }

   /**
    * stops all productions being fueled with data currently.
    */
   private final void stopProductions() {
      // Local copy because loadError sets the field to null. Not synchronized, so joined
      // productions can call doneProduction.
      Vector ppend = this.ppend;
      if (ppend == null) {
         return;
      }
      // A copy, because joined productions remove themselves from the vector.
      Object[] peons = ppend.toArray();
      for (int i = peons.length; i-- > 0; ) {
         Thread peon = (RLImageProduction) peons[i];
         peon.interrupt();
         try {
            peon.join();
         } catch (InterruptedException ex) {
            // ignored.
         }
      }
   }

   /**
    * shows data stored in this instance.
    */
   public String toString() {
      return "RLImageSource[image="+img.toString()+"]";
   }

   /**
    * Thread that sends the whole image row by row to the consumers in its vector.
    */
   private static class RLImageProduction extends Thread {

      /**
       * the source that started this production.
       */
      private final RLImageSource owner;

      /**
       * contains the consumers fed by this production.
       */
      private Vector c;

      RLImageProduction(RLImageSource p, Vector v) {
         owner = p;
         c = v;
      }

      final Vector getConsumers() {
         return c;
      }

      final boolean isConsumer(ImageConsumer ic) {
         // \todo figure out, whether synchronization here is done properly.
         return c.contains(ic);
      }

      final boolean removeConsumer(ImageConsumer ic) {
         // \todo as above.  figure out whether this method is synchronized by
         // caller or so.
         return c.removeElement(ic);
      }

      public final void run() {
         int tag = ImageConsumer.IMAGEABORTED;
         try {
            int hints = ImageConsumer.TOPDOWNLEFTRIGHT
                        | ImageConsumer.COMPLETESCANLINES;
            if (!owner.changeable) {
               hints |= ImageConsumer.SINGLEPASS
                        | ImageConsumer.SINGLEFRAME;
            }
            // Vector methods lock the vector itself, so holding c keeps removeConsumer out during
            // the loop.
            synchronized(c) {
               for (int i = c.size(); i-- > 0; ) {
                  ((ImageConsumer) c.elementAt(i)).setHints(hints);
               }
            }
            final int x = 0;
            int width = owner.img.getWidth();
            int y = 0, height = owner.img.getHeight();
            int[] p = new int[width];
            int[] rl = new int[2]; // cache the int array for getRegion
            ColorModel dcm = ColorModel.getRGBdefault();
            for (; y < height; y++) {
               if (interrupted()) {
                  return;
               }
               // Rows are converted with cmdl and sent as default RGB, matching the model given in
               // setColorModel. False means the load aborted or this thread was interrupted.
               if (!owner.img.getRegion(p, x, y, width, 1, 0, width,
                                        owner.cmdl, rl)) {
                  return;
               }
               synchronized (c) {
                  for (int i = c.size(); i-- > 0; ) {
                     ((ImageConsumer) c.elementAt(i)).
                        setPixels(x, y, width, 1, dcm, p, 0, width);
                  }
               }
            }
            // A changeable source can send another frame later.
            tag = owner.changeable ? ImageConsumer.SINGLEFRAMEDONE
                                   : ImageConsumer.STATICIMAGEDONE;
         } catch (Exception ex) {
            ex.printStackTrace();
            tag = ImageConsumer.IMAGEERROR;
         } finally {
            // A failed file overrides everything. A changeable production interrupted by
            // changeColorModel ends its frame instead of aborting.
            if (owner.img.getStatus() == RLImageFile.STATUS_ERROR) {
               tag = ImageConsumer.IMAGEERROR;
            } else {
               if (tag == ImageConsumer.IMAGEABORTED) {
                  synchronized (owner) {
                     if (owner.changeable) {
                        tag = ImageConsumer.SINGLEFRAMEDONE;
                     }
                  }
               }
            }
            // Called on a copy, without the vector's lock: a consumer may remove itself here, which
            // takes the owner's lock.
            Object[] done = c.toArray();
            for (int i = done.length; i-- > 0; ) {
               ((ImageConsumer) done[i]).imageComplete(tag);
            }
            // Always called, even when interrupted, so the consumers can be moved to cdone.
            owner.doneProduction(this);
         }
      }
   }

}
