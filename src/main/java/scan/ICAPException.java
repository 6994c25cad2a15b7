/*
 * Checked exception for ICAP errors, with an optional message text.
 */
package scan;

public class ICAPException extends java.lang.Exception {
	
	private final static long serialVersionUID = 7872423414796452845L;
	
	public ICAPException(){
		super();
	}
	
	public ICAPException(final String text){
		super(text);
	}
}
