package com.raldetor.mycalender.Service;

/**
 * The SMS reader that VarificationActivity declares a field for; nothing creates or registers it.
 */
public class SMSReceiver
{
}
