/* Stand-in for com.vd.cc.api.CloudConnectorI of the Virtual Developer Cloud Connector API: the generation
 * server's calls, as the plug-in makes them. Ids are the server's project and generator ids. */
package com.vd.cc.api;

import com.vd.communication.data.LoadResultList;
import com.vd.communication.data.MessageList;
import com.vd.communication.data.ProjectList;
import com.vd.communication.data.TransformationResult;
import com.vd.communication.exception.CloudConnectorException;
import com.vd.communication.exception.DataNotAvailableException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

public interface CloudConnectorI {

	/** Forgets the connection's state: loads, targets and messages. */
	void reset();

	ProjectList getProjects() throws CloudConnectorException, IOException;

	void startTransaction(long projectId) throws CloudConnectorException, IOException;

	/** @param models the text of each model file by its workspace path */
	LoadResultList load(long projectId, long generatorId, Map<String, String> models) throws CloudConnectorException, IOException;

	/** @param content the target file's current content, or null to use the content the server holds */
	TransformationResult transform(long projectId, long generatorId, URI target, String requestParams, InputStream content) throws CloudConnectorException, IOException;

	InputStream getTargetContent(long projectId, long generatorId, URI target) throws DataNotAvailableException;

	MessageList getInfos(long projectId, long generatorId) throws DataNotAvailableException;

	MessageList getWarnings(long projectId, long generatorId) throws DataNotAvailableException;

	MessageList getErrors(long projectId, long generatorId) throws DataNotAvailableException;

	MessageList getInfos(long projectId, long generatorId, URI target) throws DataNotAvailableException;

	MessageList getWarnings(long projectId, long generatorId, URI target) throws DataNotAvailableException;

	MessageList getErrors(long projectId, long generatorId, URI target) throws DataNotAvailableException;
}
