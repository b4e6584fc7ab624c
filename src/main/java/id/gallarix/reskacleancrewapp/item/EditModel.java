package id.gallarix.reskacleancrewapp.item;

/**
 * Plain holder for one String value, which starts as null.
 */
public class EditModel {


    /*
    This EditModel class contains a String so it can store the value of EditText
     */
    private String editTextValue;
}
