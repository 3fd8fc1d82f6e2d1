package com.raldetor.mycalender.Model;

/**
 * Answer of the time service that ApiWebservices.getTimeRes declares; nothing calls it, so no
 * field is read.
 */
public class DayTimeApiModel
{
}
