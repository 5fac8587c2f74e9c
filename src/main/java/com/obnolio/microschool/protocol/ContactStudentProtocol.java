/*
 * Inherits its whole wire format and fields from ContactParentProtocol unchanged.
 */
package com.obnolio.microschool.protocol;

public class ContactStudentProtocol extends ContactParentProtocol{
}
