package com.dc2.datacollector2.Classes;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

/**
 * Only builds Firestore references; nothing here reads or writes data. IDs must not contain '/',
 * because document() and collection() treat it as a path separator.
 */
public class QueriesToDb {

    private final FirebaseFirestore db;

    public QueriesToDb() {
        // Shared instance of the default Firebase app, so every QueriesToDb uses the same
        // settings.
        db = FirebaseFirestore.getInstance();
    }

    /**
     * Referencia do firebase usada para aceder à coleção de documentos do utilizador
     * @param collectionName - Nome da coleção a que o utilizador está associado
     * @param userUid - Identificador do utilizador
     * @return - Coleção de documentos
     */
    public CollectionReference referenceToAccessCollectionDocuments(String collectionName, String userUid){
        // collectionName sits directly under the user document, as in
        // Users/{uid}/{collectionName}.
        return db.collection(Constant.FS_USER_NAME)
                .document(userUid)
                .collection(collectionName);
    }

    /**
     * Referencia do firebase usada para aceder à coleção de tabelas do documento indicado
     * @param userUid - Identificador do utilizador
     * @param documentId - Identificador do documento
     * @return - Coleção de tabelas
     */
    public CollectionReference referenceToAccessCollectionTable(String userUid, String documentId){
        return db.collection(Constant.FS_USER_NAME)
                .document(userUid)
                .collection(Constant.FS_DOCUMENT_NAME)
                .document(documentId)
                .collection(Constant.FS_TABLE_NAME);
    }

    /**
     * Referencia do firebase usada para aceder à coleção de dados da tabela indicada
     * @param userUid - Identificador do utilizador
     * @param documentId - Identificador do documento
     * @param tableId - Identificador da tabela
     * @return - Coleção de dados
     */
    public CollectionReference referenceToAccessCollectionData(String userUid, String documentId, String tableId){
        return db.collection(Constant.FS_USER_NAME)
                .document(userUid)
                .collection(Constant.FS_DOCUMENT_NAME)
                .document(documentId)
                .collection(Constant.FS_TABLE_NAME)
                .document(tableId)
                .collection(Constant.FS_DATA_NAME);
    }

    /**
     * Referencia do firebase usada para aceder aos dados associados ao id especificado
     * @param userUid - Identificador do utilizador
     * @param documentId - Identificador do documento
     * @param tableId - Identificador da tabela
     * @param dataId - Identificador dos dados
     * @return - Acesso ao dado com o id especificado
     */
    public DocumentReference referenceToAccessData(String userUid, String documentId, String tableId, String dataId){
        // Resulting path: Users/{uid}/Documents/{documentId}/Tables/{tableId}/Data/{dataId}.
        return db.collection(Constant.FS_USER_NAME)
                .document(userUid)
                .collection(Constant.FS_DOCUMENT_NAME)
                .document(documentId)
                .collection(Constant.FS_TABLE_NAME)
                .document(tableId)
                .collection(Constant.FS_DATA_NAME)
                .document(dataId);
    }

    /**
     * Referencia do firebase usada para aceder ao documento indicato
     * @param userUid - Identificador do utilizador
     * @param documentId - Identificador do documento
     * @return Acesso ao documento com o id especificado
     */
    public DocumentReference referenceToAccessDocuments(String userUid, String documentId){
        return db.collection(Constant.FS_USER_NAME)
                .document(userUid)
                .collection(Constant.FS_DOCUMENT_NAME)
                .document(documentId);
    }

    /**
     * Referência do firebase usada para aceder aos documentos partilhados com o utilizador
     * @param userUid - identificador do utilizador
     * @return - Coleção de documentos
     */
    public Query referenceToAccessSharedWithDocuments(String userUid){
        // Matches every collection named Documents, at any depth and under any user, whose
        // sharedWith array contains userUid. This needs a collection-group-scope index on
        // sharedWith, which Firestore does not create automatically.
        return db.collectionGroup(Constant.FS_DOCUMENT_NAME)
                .whereArrayContains(Constant.FS_SHARED_WITH, userUid);
    }
}
