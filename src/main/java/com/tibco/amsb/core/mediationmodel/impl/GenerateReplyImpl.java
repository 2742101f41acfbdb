package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationextmodel.impl.MediationTaskImpl;
import com.tibco.amsb.core.mediationmodel.GenerateReply;

/**
 * Plain implementation of {@link GenerateReply}.
 */
public class GenerateReplyImpl extends MediationTaskImpl implements GenerateReply {
}
