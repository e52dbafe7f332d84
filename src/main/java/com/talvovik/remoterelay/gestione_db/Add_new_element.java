package com.talvovik.remoterelay.gestione_db;

import java.io.Serializable;

/**
 * Classe di supporto per poter implementare serializable
 */
public class Add_new_element implements Serializable {
}
