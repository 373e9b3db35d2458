-- Folder 0, level 11: 2 electron(s), target zone bottom.
level{ground = "L_Ground2.png", scale = 1.6, target = {4, 400, 102}, score = {2, 16, 32, 64, 5, 4}, clouds = 4,
	{2, 3.58, 3.42, -1.66, -1.57}, {3, 4.38, 2.91, 0.76, -0.62}}
