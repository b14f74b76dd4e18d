package com.app.EdugorillaTest1.Modals;

import java.io.Serializable;

/**
 * The start-up data Splash hands on to the first screens (extra "data").
 */
public class Data implements Serializable {
}
