/*
 * Copies each property passed to a(property) into service.vCard; the other interface methods do
 * nothing. Names match exactly. FN, N, NICKNAME and unknown names go to setField, while TEL,
 * EMAIL, PHOTO/LOGO, ADR, TITLE and ORG go to typed setters, picked by TYPE where it matters.
 */
package org.ralvoto.messages.xmpp;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class VCardFieldHandler
  implements com.android.a.ae
{
  final RalvotoXMPPService service;

  VCardFieldHandler(RalvotoXMPPService service)
  {
    this.service = service;
  }

  public final void e()
  {
  }

  public final void d()
  {
  }

  public final void a(com.android.a.ao property)
  {
    // Set once a TEL entry finds a TYPE value to use as its phone type; if none is found, "MSG" is
    // used.
    boolean f = false;
    if (org.ralvoto.messages.util.DebugLog.enabled)
      org.ralvoto.messages.util.DebugLog.log("XMPPService", "RalvotoVCardInterpreter " + property.a() + " : " + property.c() + " : " + property.b().toString());
    String name = property.a();
    List values = property.d();
    String value;
    // The trimmed result of RalvotoXMPPService.joinValues, or null when the property has no value
    // list.
    if (values != null)
      value = RalvotoXMPPService.joinValues(values).trim();
    else
      value = null;
    // A property without a TYPE parameter is treated as having an empty TYPE list.
    Collection types = (Collection)property.b().get("TYPE");
    if (types == null)
      types = Collections.emptyList();
    if ((!name.equals("FN")) && (!name.equals("N")) && (!name.equals("NICKNAME")))
    {
      if (name.equals("TEL"))
      {
        // With WORK among the types, the first type not containing WORK names the phone: [WORK,
        // VOICE] gives setPhoneWork("VOICE", value), and [WORK] alone gives "MSG".
        if (types.contains("WORK"))
        {
          Iterator workIterator = types.iterator();
          do
          {
            if (!workIterator.hasNext())
              break;
            String workType = (String)workIterator.next();
            if (!workType.contains("WORK"))
            {
              service.vCard.setPhoneWork(workType, value);
              f = true;
              break;
            }
          }
          while (true);
          if (!f)
            service.vCard.setPhoneWork("MSG", value);
        }
        else {
          // The home branch skips entries containing HOME instead: [HOME, CELL] gives "CELL", and
          // a property with no TYPE gives "MSG".
          Iterator homeIterator = types.iterator();
          do
          {
            if (!homeIterator.hasNext())
              break;
            String homeType = (String)homeIterator.next();
            if (!homeType.contains("HOME"))
            {
              service.vCard.setPhoneHome(homeType, value);
              f = true;
              break;
            }
          }
          while (true);
          if (!f)
            service.vCard.setPhoneHome("MSG", value);
        }
      }
      else if (name.equals("EMAIL"))
      {
        if (types.contains("WORK"))
          service.vCard.setEmailWork(value);
        else
          service.vCard.setEmailHome(value);
      }
      else if ((name.equals("LOGO")) || (name.equals("PHOTO")))
      {
        byte[] imageBytes = property.e();
        // Images over 33856 bytes are dropped and the vCard is left unchanged.
        if (imageBytes.length <= 33856)
        {
          Iterator typeIterator = types.iterator();
          String mimeType = "image/";
          // The MIME type is "image/" plus the first TYPE value as written, such as "image/JPEG",
          // or just "image/" when TYPE is missing.
          if (typeIterator.hasNext())
            mimeType = "image/" + (String)typeIterator.next();
          service.vCard.setAvatar(imageBytes, mimeType);
        }
      }
      else if (name.equals("ADR"))
      {
        // The whole joined address is stored under the PREF field.
        if (types.contains("WORK"))
          service.vCard.setAddressFieldWork("PREF", value);
        else
          service.vCard.setAddressFieldHome("PREF", value);
      }
      else if (name.equals("TITLE"))
        service.vCard.setOrganizationUnit(value);
      else if (name.equals("ORG"))
        service.vCard.setOrganization(value);
      else
        service.vCard.setField(name, value);
    }
    else
      service.vCard.setField(name, value);
  }

  public final void b()
  {
  }

  public final void a()
  {
  }
}
