package com.ralmerix.unity.mobile.android.data.model.getvoipserverdetailsresponse;

import org.simpleframework.xml.Root;

// SOAP answer of the portal's GetVoipServerDetails; the call is declared but its answer is not read.
@Root(name = "GetVoipServerDetailsResponseModel", strict = false)
public class GetVoipServerDetailsResponseModel {
}
