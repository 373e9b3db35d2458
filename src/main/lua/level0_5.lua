-- Folder 0, level 5: 1 electron(s), target zone top.
level{ground = "L_Ground0.png", scale = 1.3, target = {4, 401, 373}, score = {2, 12, 24, 48, 5, 6}, clouds = 4,
	{3, 3.61, 1.59, -0.39, 0.67}}
