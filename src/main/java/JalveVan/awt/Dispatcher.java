package JalveVan.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p> Event Dispatcher.
 */
public class Dispatcher
    implements ActionListener, Runnable, ChangeListener
{
  /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
   * A T T R I B U T E S
   * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
  /**
   * the invocant for the method
   */
  private Object ctx;

  /**
   * a <code>Method</code> object
   */
  private Method target;

  /**
   * the arguments to pass when invoking <code>target</code>
   */
  private Object[] args;

  /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
   * C O N S T R U C T O R S
   * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
  /**
   * Create a new <code>Dispatcher</code>
   * @param receiver a <code>Object</code> that receives the call to
   *   <code>method</code>.
   * @param method the name of a method with no arguments.
   */
  public Dispatcher(Object receiver, String method)
  {
    // Null types make getMethod look for a method with no parameters, and null args invoke it with
    // none.
    this(receiver, method, (Class[])null, (Object[])null);
  }

  /**
   * Create a new <code>Dispatcher</code>
   * @param receiver a <code>Object</code> that receives the call to
   *   <code>method</code>.
   * @param method the name of the method.
   * @param types the parameter types for the method
   * @param pargs the parameters for the method
   * @precondition The parameter types passed in <code>types</code> must be exactly
   *   the same types used as parameters for <code>method</code>. Superclasses,
   *   interfaces, or subclasses won't work. This is due to the fact that
   *   <code>getMethod()</code> requires the exact parameter types.
   */
  public Dispatcher(Object receiver, String method, Class[] types, Object[] pargs)
  {
    // The chained constructor stores receiver and args and sets target to null; the lookup below
    // then fills in target.
    this(receiver, (Method)null, pargs);

    try
    {
      // getMethod finds only public methods, inherited ones included. A null receiver throws
      // NullPointerException here.
      target = receiver.getClass().getMethod(method, types);
    }
    catch (NoSuchMethodException e)
    {
      // The checked exception becomes an unchecked one so callers need no throws clause; the
      // original exception is not attached.
      throw new IllegalArgumentException( ("No such method: " + method));
    }
  }

  /**
   * Create a new <code>Dispatcher</code>
   * @param receiver a <code>Object</code> that receives the call to
   *   <code>method</code>.
   * @param method a method with no arguments.
   */
  public Dispatcher(Object receiver, Method method)
  {
    this(receiver, method, (Object[])null);
  }

  /**
   * Create a new <code>Dispatcher</code>
   * @param receiver a <code>Object</code> that receives the call to
   *   <code>method</code>.
   * @param method a <code>method</code> to call
   * @param pargs the parameters for the method
   */
  public Dispatcher(Object receiver, Method method, Object[] pargs)
  {
    ctx = receiver;
    target = method;
    args = pargs;
  }

  /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
   * P U B L I C   F U N C T I O N S
   * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
  /**
   * When the <i>actionPerformed</i> message is received,
   * target is invoked upon ctx.
   * @param event ActionEvent sent on actionPerformed
   */
  public final void actionPerformed(ActionEvent event)
  {
    // ActionListener, Runnable and ChangeListener all lead to the same call; the event itself is
    // never passed to the target.
    invokeTarget();
  }

  /**
   * Invoke the target method.
   */
  public final void invokeTarget()
  {
    try
    {
      // For an instance method ctx must be non-null, and args must match the parameter count.
      target.invoke(ctx, args);
    }
    catch (Exception e)
    {
      // Every failure, including an exception thrown by the target itself, is printed and then
      // dropped. Callers and event sources never see it.
      e.printStackTrace();
    }
  }

  /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
   * P U B L I C   O V E R R I D E N   F U N C T I O N S
   * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
  /**
   * When the <i>run</i> message is received,
   * target is invoked upon ctx.
   */
  public final void run()
  {
    invokeTarget();
  }

  /**
   * When the <i>stateChanged</i> message is received,
   * target is invoked upon ctx.
   * @param event ChangeEvent sent on stateChanged
   */
  public final void stateChanged(ChangeEvent event)
  {
    invokeTarget();
  }

}
