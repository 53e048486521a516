/*
 * Wraps a Car search result with the id of the result it came from, copying the car's fields; the
 * String fields go through new String, so a null in any of them throws NullPointerException.
 */
package com.dralatia.data.appResultData;

import com.dralatia.data.Car;

public class AppCar extends Car
{

    public String resultId = "";

    public AppCar()
    {
    }

    public AppCar(String resultId, Car carList)
    {
        this.resultId = resultId;

        this.id = new String(carList.id);
        this.promotion = new String(carList.promotion);
        this.passengers = carList.passengers;
        this.carClass = new String(carList.carClass);
        this.make = new String(carList.make);
        this.vendor = new String(carList.vendor);
        this.vendorLogo = new String(carList.vendorLogo);
    }

    @Override
    public String toString()
    {
        final String str = " resultId = " + resultId + ", " + super.toString();
        return str;
    }
}
